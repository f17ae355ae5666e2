/*
 * Holds the providers of one layout family, with one slot for each of four kinds: link connection
 * boxes, link clipping, node boxes and node side filters. The setters are package-private, so only
 * classes in this package can fill a slot. The getters are public and return null for any slot
 * that was never set.
 */
package ilog.views.composer.graphlayout.parameters;

/** 
  * This class collects all the providers for one layout family.
  * @see IlvLayoutPanelSet
  */
public class IlvProviderControlBlock
{
  void setLinkConnectionBoxProvider(IlvLinkConnectionBoxProvider provider)
    { _linkConnBoxProvider = provider; }
  public IlvLinkConnectionBoxProvider getLinkConnectionBoxProvider()
    { return _linkConnBoxProvider; }
  private IlvLinkConnectionBoxProvider _linkConnBoxProvider;

  void setLinkClipProvider(IlvLinkClipProvider provider)
    { _linkClipProvider = provider; }
  public IlvLinkClipProvider getLinkClipProvider()
    { return _linkClipProvider; }
  private IlvLinkClipProvider _linkClipProvider;

  void setNodeBoxProvider(IlvNodeBoxProvider provider)
    { _nodeBoxProvider = provider; }
  public IlvNodeBoxProvider getNodeBoxProvider()
    { return _nodeBoxProvider; }
  private IlvNodeBoxProvider _nodeBoxProvider;

  void setNodeSideFilterProvider(IlvNodeSideFilterProvider provider)
    { _nodeSideFilterProvider = provider; }
  public IlvNodeSideFilterProvider getNodeSideFilterProvider()
    { return _nodeSideFilterProvider; }
  private IlvNodeSideFilterProvider _nodeSideFilterProvider;
}
