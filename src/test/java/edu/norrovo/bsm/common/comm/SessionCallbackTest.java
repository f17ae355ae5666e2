package edu.norrovo.bsm.common.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.jEMS.gui.SiteSession;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Replies keep coming to their handlers after one handler has thrown.
 */
class SessionCallbackTest {

    private static Packet statusRead() {
        EmcsObject object = new EmcsObject(new EmcsObjectID(1, 100, 3));
        object.addSimpleAtt((short) 18, (short) 36);
        return object.createPacket((short) 28);
    }

    @Test
    void aThrowingHandlerLeavesLaterRepliesFlowing() throws Exception {
        SiteSession.open();
        CompletableFuture<Packet> thrown = new CompletableFuture<>(), next = new CompletableFuture<>();
        Session.instance().sendPacket(statusRead(), p -> {
            thrown.complete(p);
            throw new IllegalStateException("handler fault");
        });
        // Waiting here makes the second send happen after the first handler has thrown. The
        // 20-second limits make a lost reply fail the test instead of hanging it.
        thrown.get(20, TimeUnit.SECONDS);
        Session.instance().sendPacket(statusRead(), next::complete);
        assertEquals(29, next.get(20, TimeUnit.SECONDS).cmd);
    }
}
