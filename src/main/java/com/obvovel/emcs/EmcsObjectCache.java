package com.obvovel.emcs;

import com.obvovel.util.Cachable;
import com.obvovel.util.Cache;

import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;

import java.util.ResourceBundle;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class wraps a generic object cache with EmcsObject and provides a lookup
 * method and reset method which are useful for a cache of EmcsObjects.
 * 
 * This class uses log4j for logging.
 */
public class EmcsObjectCache {   
    /**
     * Logger level is taken from the user's LOGGING_LEVEL setting when the class loads.
     */
    private static final Logger log = Logger.getLogger(EmcsObjectCache.class.getName());

    private static final int cacheSize = 10000;

    private static Cache<CachableEmcs> objectCache;

    static {
        UserSettings settings = UserSettings.instance();
        log.setLevel(Level.toLevel(settings.getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
        objectCache = new Cache<CachableEmcs>(cacheSize);
    }

    /**
     * Replaces the cache with a new, empty one.
     */
    public static void reset() {
        log.info("Reset cache");
        // Swaps in a fresh instance rather than clearing, so a caller still holding the old cache
        // keeps its entries.
        objectCache = new Cache<CachableEmcs>(cacheSize);
    }

    /**
     * Lookup the object in the cache. If it doesn't exist it is filled from the
     * database and placed into the cache.
     * @param id EmcsObjectID to lookup
     * @param useCache whether the cache should be used for this lookup
     * @return EmcsObject
     */
    public static EmcsObject lookup(EmcsObjectID id, boolean useCache) {
        EmcsObject returnValue = null;
        CachableEmcs key;

        // Caching happens only when the global switch is on and the caller asks for it; otherwise
        // every call reads the profile database.
        if (!JemsMDI.cacheOff && useCache) {
            key = new CachableEmcs(id);
            // The cache is expected to call getItem on a miss, so a first lookup of an id costs
            // one database read.
            returnValue = objectCache.lookup(key).getValue();
        } else {
            if (JemsMDI.cacheOff) {
                log.info("Cache off");
                // While caching is globally off, each lookup discards the whole cache, so nothing
                // stale survives once it is turned back on.
                reset();
            }
            CachableEmcs temp = new CachableEmcs(id);
            // The return code of getItem is ignored; a missing object still comes back, marked
            // with the not-in-profiles acronym.
            temp.getItem();
            returnValue = temp.getValue();
        }
        
        return returnValue;
    }

    /**
     * Wraps and EmcsObject with the Cachable interface, so it can be place
     * inside the generic cache class.
     */
    private static class CachableEmcs implements Cachable  {
        private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/model/ArchiveDataTableModel");
        private EmcsObject wrapped;

        @Override
        public String toString() {
            return wrapped.getEmcsAcronym().toString() + " id " + wrapped.getEmcsObjectID().toString();
        }

        public EmcsObject getValue() {
            return wrapped;
        }

        private CachableEmcs() {
            super();
        }

        public CachableEmcs(EmcsObjectID id) {
            wrapped = new EmcsObject(id);
        }

        public CachableEmcs(EmcsObject newWrapped) {
            wrapped = newWrapped;
        }

        public CachableEmcs(CachableEmcs copy) {
            wrapped = copy.wrapped;
        }

        @Override
        public int getItem() {
            int returnValue = 0;

            // Looks up by id only; the acronym in the wrapped object is replaced by the stored one
            // on success.
            EmcsObject temp = ProfileDB.instance().getEmcsObject(wrapped.getEmcsObjectID());

            // A record without an id counts as not found, the same as no record.
            if (temp == null || temp.getEmcsObjectID() == null  ) {
                log.info("Object not found " + wrapped.getEmcsAcronym().toString() + " - " + wrapped.getEmcsObjectID());
                wrapped.setEmcsAcronym(new EmcsAcronym(language.getString("Object.Not.In.Profiles")));
                // Returns 0 on both paths.
                returnValue = 0;
            } else {
                wrapped = temp;
            }

            return returnValue;
        }

        @Override
        public int compareTo(Cachable o) {
            int returnValue = 1;

            // Only CachableEmcs keys can be compared; null or any other Cachable throws.
            if (o == null || !(o instanceof CachableEmcs)) {
                throw new UnsupportedOperationException("unsupported argument");
            }

            CachableEmcs c = (CachableEmcs) o;

            if (wrapped == null) {
                if (o != null) {
                    returnValue = 1;
                }
                log.debug("Null at GenericPointCache.compareTo 1");
            } else if (o == null) {
                returnValue = 1;
                log.debug("Null at GenericPointCache.compareTo 2");
            } else {
                // Ordering and equality in the cache depend solely on the object id.
                returnValue = wrapped.getEmcsObjectID().compareTo(c.wrapped.getEmcsObjectID());
            }

            return returnValue;
        }
    }
}
