/*
 * Tracks one local video control plus, for each peer ID, a newest-first list of remote video
 * controls, and keeps a subclass-supplied container and layout in step with them. The public add,
 * remove, set and unset methods check their arguments on the caller's thread and then hand the
 * work to runOnUIThread, whose action calls a private ...UI method. Those UI methods change the
 * table under _remoteVideoControlsLock, call addToContainer or removeFromContainer, and then call
 * doLayout, which runs applyLayout and then the OnLayoutComplete callback. The batch variants set
 * _inBatch so a whole batch triggers only one doLayout. getLayout computes positions from the
 * inherited preset, lets OnLayout observe them, and routes handler failures to
 * OnUnhandledException.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.AsyncException;
import fm.Delegate;
import fm.DoubleAction;
import fm.HashMapExtensions;
import fm.Holder;
import fm.Log;
import fm.SingleAction;
import fm.icelink.UnhandledExceptionArgs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents a base layout manager which manages positioning of local and remote video controls.
 */
public abstract class BaseLayoutManager extends LayoutPreset
{
  /**
   * Chains the handler onto any already registered through Delegate.combine and returns the same
   * instance, so it can later be passed to removeOnUnhandledException.
   */
  public SingleAction<UnhandledExceptionArgs> addOnUnhandledException(SingleAction<UnhandledExceptionArgs> eventHandler)
  {
    _onUnhandledException = Delegate.combine(_onUnhandledException, eventHandler);
    return eventHandler;
  }
  /**
   * Combined handler chain read by raiseUnhandledException; null when no handler is registered.
   */
  private SingleAction<UnhandledExceptionArgs> _onUnhandledException;

  /**
   * Checks the arguments on the calling thread and queues addRemoteVideoControlUI through
   * runOnUIThread. True means only that the checks passed: an exception from runOnUIThread is
   * logged rather than returned, and the table may not yet hold the control when this returns.
   */
  public boolean addRemoteVideoControl(String peerId, Object remoteVideoControl) throws Exception
  {
    if (peerId == null)
    {
      Log.warn("Could not add remote video control. The peer ID cannot be null.");
      return false;
    }

    if (remoteVideoControl == null)
    {
      Log.warn("Could not add remote video control. The remote video control cannot be null.");
      return false;
    }

    try
    {
      final BaseLayoutManager manager = this;
      // The values travel as the two state arguments of runOnUIThread and come back as the
      // action's parameters, which shadow the method's own, so they are cast back to their real
      // types.
      runOnUIThread(new DoubleAction<Object, Object>()
      {
        public void invoke(Object peerId, Object remoteVideoControl)
        {
          try
          {
            manager.addRemoteVideoControlUI((String)peerId, remoteVideoControl);
          }
          catch(Exception __ex)
          {
            Log.error("Could not add remote video control.", __ex);
          }
        }
      }, peerId, remoteVideoControl);
    }
    catch(Exception __ex)
    {
      Log.error("Could not add remote video control.", __ex);
    }

    return true;
  }

  /**
   * Batch form of addRemoteVideoControl that pairs peerIds[i] with remoteVideoControls[i], so
   * arrays of different lengths are rejected before anything is queued.
   */
  public boolean addRemoteVideoControls(String[] peerIds, Object[] remoteVideoControls) throws Exception
  {
    if (peerIds == null)
    {
      Log.warn("Could not add remote video controls. The peer IDs cannot be null.");
      return false;
    }

    if (remoteVideoControls == null)
    {
      Log.warn("Could not add remote video controls. The remote video controls cannot be null.");
      return false;
    }

    if (peerIds.length != remoteVideoControls.length)
    {
      Log.warn("Could not add remote video controls. The number of peer IDs and remote video controls must match.");
      return false;
    }

    try
    {
      final BaseLayoutManager manager = this;
      runOnUIThread(new DoubleAction<Object, Object>()
      {
        public void invoke(Object peerIds, Object remoteVideoControls)
        {
          try
          {
            manager.addRemoteVideoControlsUI((String[])peerIds, (Object[])remoteVideoControls);
          }
          catch(Exception __ex)
          {
            Log.error("Could not add remote video controls.", __ex);
          }
        }
      }, peerIds, remoteVideoControls);
    }
    catch(Exception __ex)
    {
      Log.error("Could not add remote video controls.", __ex);
    }

    return true;
  }

  /**
   * Adds every pair with _inBatch set, so the per-item doLayout in addRemoteVideoControlUI is
   * skipped, then lays out once at the end; the lock is held for the whole batch and re-entered by
   * each nested call, which Java monitors allow.
   */
  private void addRemoteVideoControlsUI(String[] peerIds, Object[] remoteVideoControls) throws Exception
  {
    synchronized (_remoteVideoControlsLock)
    {
      _inBatch = true;

      try
      {
        for (int i = 0; i < peerIds.length; i++)
        {
          addRemoteVideoControlUI(peerIds[i], remoteVideoControls[i]);
        }
      }
      finally
      {
        _inBatch = false;
      }
      doLayout();
    }
  }

  /**
   * Builds the new list with the added control first and the existing ones after it, so index 0 is
   * always the newest and the last index the oldest. Example: adding A and then B for peer p
   * stores [A] and then [B, A].
   */
  private void addRemoteVideoControlUI(String peerId, Object remoteVideoControl) throws Exception
  {
    synchronized (_remoteVideoControlsLock)
    {
      ArrayList<Object> remoteVideoControls = new ArrayList<Object>();
      remoteVideoControls.add(remoteVideoControl);
      Object[] existingRemoteVideoControls = getRemoteVideoControlsInternal(peerId);

      if (existingRemoteVideoControls != null)
      {
        ArrayListExtensions.addRange(remoteVideoControls, existingRemoteVideoControls);
      }

      // The control goes into the container and the table is updated before doLayout runs, so
      // layout happens only after both have changed.
      this.addToContainer(remoteVideoControl);
      // Replaces the peer's entry with a new array rather than changing the stored one in place.
      HashMapExtensions.getItem(this._remoteVideoControlsTable).put(peerId, remoteVideoControls.toArray(new Object[0]));

      // Skipped inside a batch, because the batch method lays out once at its end.
      if (!_inBatch)
        doLayout();
    }
  }

  /**
   * Creates an instance of BaseLayoutManager using the Facetime
   * {@link LayoutPreset}.
   */
  public BaseLayoutManager()
  {
    // A null preset makes the other constructor fall back to the Facetime preset.
    this(null);
  }

  /**
   * Creates an instance of BaseLayoutManager using the specified
   * {@link LayoutPreset}.
   *
   * @param layoutPreset The layout preset.
   */
  public BaseLayoutManager(LayoutPreset layoutPreset)
  {
    if (layoutPreset == null)
      layoutPreset = LayoutPreset.getFacetime();

    // Copies the chosen preset's settings into this manager, which is itself a LayoutPreset, so
    // later calculateLayout calls use them; the origin is then fixed to TopLeft.
    layoutPreset.copyToPreset(this);
    setLayoutOrigin(LayoutOrigin.TopLeft);
  }

  /**
   * Positions the specified video controls in their layout.
   */
  public void doLayout()
  {
    // The subclass positions the controls first; OnLayoutComplete is raised only afterwards, with
    // this manager in its args, and exceptions from that callback are not caught here.
    applyLayout();
    SingleAction<LayoutCompleteArgs> onLayoutComplete = this.getOnLayoutComplete();

    if (onLayoutComplete != null)
    {
      LayoutCompleteArgs args = new LayoutCompleteArgs();
      args.setLayoutManager(this);
      onLayoutComplete.invoke(args);
    }
  }

  /**
   * Gets the layout of remote video controls in the scene.
   *
   * @param layoutWidth The layout width.
   * @param layoutHeight The layout height.
   * @param remoteCount The number of remote video controls in the scene.
   * @return A layout of remote video controls.
   * @exception java.lang.Exception
   */
  public fm.icelink.webrtc.Layout getLayout(int layoutWidth, int layoutHeight, int remoteCount) throws Exception
  {
    // Computes positions from the inherited preset settings and the current origin, which is
    // TopLeft unless a subclass changed it.
    fm.icelink.webrtc.Layout returnVal = super.calculateLayout(layoutWidth, layoutHeight, remoteCount, this.getLayoutOrigin());
    SingleAction<LayoutArgs> onLayout = this.getOnLayout();

    if (onLayout != null)
    {
      try
      {
        LayoutArgs args = new LayoutArgs();
        args.setLayout(returnVal);
        args.setLayoutWidth(layoutWidth);
        args.setLayoutHeight(layoutHeight);
        args.setRemoteCount(remoteCount);
        args.setLayoutManager(this);
        // The handler receives the computed layout and its inputs, but returnVal is returned in
        // every case, so calling setLayout on args with another layout does not change the result.
        // If the handler throws, the exception goes to OnUnhandledException and is rethrown
        // asynchronously only when no handler marks it handled; either way the layout is still
        // returned.
        onLayout.invoke(args);
      }
      catch (Exception __ex)
      {
        // Trigger the unhandled exception event.
        if (raiseUnhandledException(__ex) == false)
          AsyncException.asyncThrow(__ex, "BaseLayoutManager -> OnLayout");
      }

    }

    return returnVal;
  }

  /**
   * Gets the origin which this layout manager will use when calculating
   * layouts.
   */
  public LayoutOrigin getLayoutOrigin()
  {
    return _layoutOrigin;
  }
  /**
   * Set by the constructor, and by subclasses through setLayoutOrigin.
   */
  private LayoutOrigin _layoutOrigin;

  /**
   * Gets the local video control which is used by this layout manager.
   */
  public Object getLocalVideoControl()
  {
    return _localVideoControl;
  }
  /**
   * Assigned and cleared only by setLocalVideoControlUI and unsetLocalVideoControlUI, which run
   * through runOnUIThread.
   */
  private Object _localVideoControl;

  /**
   * Index 0 holds the most recently added control, following the newest-first order kept by
   * addRemoteVideoControlUI; an unknown peer gives null.
   */
  private Object getNewestRemoteVideoControl(String peerId) throws Exception
  {
    Object[] existingRemoteVideoControls = getRemoteVideoControlsInternal(peerId);

    if (existingRemoteVideoControls == null)
      return null;

    return existingRemoteVideoControls[0];
  }

  /**
   * The last element is the earliest added control still present. Stored arrays are never empty,
   * because removeRemoteVideoControlUI deletes a peer's key when its list empties, so the index is
   * at least 0.
   */
  private Object getOldestRemoteVideoControl(String peerId) throws Exception
  {
    Object[] existingRemoteVideoControls = getRemoteVideoControlsInternal(peerId);

    if (existingRemoteVideoControls == null)
      return null;

    return existingRemoteVideoControls[ArrayExtensions.getLength(existingRemoteVideoControls) - 1];
  }

  /**
   * Gets the action invoked when a layout needs to be calculated.
   */
  public SingleAction<LayoutArgs> getOnLayout()
  {
    return _onLayout;
  }
  private SingleAction<LayoutArgs> _onLayout;

  /**
   * Gets the action invoked when the layout has been arranged.
   */
  public SingleAction<LayoutCompleteArgs> getOnLayoutComplete()
  {
    return _onLayoutComplete;
  }
  private SingleAction<LayoutCompleteArgs> _onLayoutComplete;

  /**
   * Gets the peer IDs.
   *
   * @return The peer IDs.
   */
  public String[] getPeerIds()
  {
    // Copies the keys under the lock, so the caller gets a snapshot that later adds or removes
    // cannot change; the order follows HashMap iteration and is unspecified.
    ArrayList<String> peerIds = new ArrayList<String>();

    synchronized (_remoteVideoControlsLock)
    {
      for (String peerId : HashMapExtensions.getKeys(_remoteVideoControlsTable))
      {
        peerIds.add(peerId);
      }
    }

    return peerIds.toArray(new String[0]);
  }

  /**
   * Gets the remote video control identified by the specified peer ID.
   *
   * @param peerId The peer ID.
   * @return The remote video control.
   * @exception java.lang.Exception
   */
  public Object getRemoteVideoControl(String peerId) throws Exception
  {
    // Returns the newest control for the peer, or null when the peer has none.
    if (peerId == null)
      throw new Exception("Could not get remote video control. The peer ID cannot be null.");

    return getNewestRemoteVideoControl(peerId);
  }

  /**
   * Gets the remote video controls identified by the specified peer IDs.
   *
   * @param peerIds The peer IDs.
   * @return The remote video controls.
   * @exception java.lang.Exception
   */
  public Object[] getRemoteVideoControls(String[] peerIds) throws Exception
  {
    if (peerIds == null)
      throw new Exception("Could not get remote video controls. The peer IDs cannot be null.");

    ArrayList<Object> remoteVideoControls = new ArrayList<Object>();

    // The lock is held across the loop, so all entries come from one state of the table. The
    // result is parallel to peerIds, with null for peers that have no control, and a null element
    // in peerIds throws.
    synchronized (_remoteVideoControlsLock)
    {
      for (String peerId : peerIds)
      {
        remoteVideoControls.add(getRemoteVideoControl(peerId));
      }
    }

    return remoteVideoControls.toArray(new Object[0]);
  }

  /**
   * Gets the remote video controls.
   *
   * @return The remote video controls.
   * @exception java.lang.Exception
   */
  public Object[] getRemoteVideoControls() throws Exception
  {
    // Works in two steps: the peer IDs are snapshotted and then looked up, so a peer removed in
    // between yields a null entry.
    return getRemoteVideoControls(this.getPeerIds());
  }

  /**
   * Returns the stored array itself; the callers that change a list copy it into a new ArrayList
   * first. Returns null when the key is absent, whatever tryGetValue left in the holder.
   */
  private Object[] getRemoteVideoControlsInternal(String peerId) throws Exception
  {
    if (peerId == null)
      throw new Exception("The peer ID cannot be null.");

    synchronized (_remoteVideoControlsLock)
    {
      Holder<Object[]> remoteVideoControls = new Holder<Object[]>(null);
      boolean remoteVideoControlsExists = HashMapExtensions.tryGetValue(_remoteVideoControlsTable, peerId, remoteVideoControls);
      Object[] __v = remoteVideoControls.getValue();

      if (!remoteVideoControlsExists)
        __v = null;

      return __v;
    }
  }

  /**
   * Raises OnUnhandledException and returns whether a handler marked the args as handled. It
   * returns false when no handler is registered, which makes getLayout rethrow asynchronously. A
   * handler that itself throws is rethrown asynchronously, and the handled flag is still returned.
   */
  private boolean raiseUnhandledException(Exception exception) throws Exception
  {
    SingleAction<UnhandledExceptionArgs> handler = _onUnhandledException;

    if (handler != null)
    {
      UnhandledExceptionArgs args = new UnhandledExceptionArgs();
      args.setException(exception);

      try
      {
        handler.invoke(args);
      }
      catch (Exception __ex)
      {
        AsyncException.asyncThrow(__ex, "BaseLayoutManager -> OnUnhandledException");
      }

      return args.getHandled();
    }

    return false;
  }

  public void removeOnUnhandledException(SingleAction<UnhandledExceptionArgs> eventHandler)
  {
    _onUnhandledException = Delegate.remove(_onUnhandledException, eventHandler);
  }

  /**
   * Removes the oldest control of the peer. Example: with [B, A] stored, A is queued for removal,
   * leaving [B]. An unknown peer queues nothing and still returns true.
   */
  public boolean removeRemoteVideoControl(String peerId) throws Exception
  {
    if (peerId == null)
    {
      Log.warn("Could not remove remote video control. The peer ID cannot be null.");
      return false;
    }

    Object remoteVideoControl = getOldestRemoteVideoControl(peerId);

    if (remoteVideoControl != null)
    {
      try
      {
        final BaseLayoutManager manager = this;
        final Object fremoteVideoControl = remoteVideoControl;
        runOnUIThread(new DoubleAction<Object, Object>()
        {
          public void invoke(Object peerId, Object fremoteVideoControl)
          {
            try
            {
              manager.removeRemoteVideoControlUI((String)peerId, fremoteVideoControl);
            }
            catch(Exception __ex)
            {
            }
          }
        }, peerId, fremoteVideoControl);
      }
      catch(Exception __ex)
      {
        Log.error("Could not remove remote video control.", __ex);
      }
    }

    return true;
  }

  /**
   * Removes one control, the newest, for each peer known at the time of the call.
   */
  public void removeRemoteVideoControls() throws Exception
  {
    removeRemoteVideoControls(this.getPeerIds());
  }

  public boolean removeRemoteVideoControls(String[] peerIds) throws Exception
  {
    if (peerIds == null)
    {
      Log.warn("Could not remove remote video controls. The peer IDs cannot be null.");
      return false;
    }

    try
    {
      final BaseLayoutManager manager = this;
      // Resolves the controls now, on the calling thread, taking the newest control of each peer;
      // an unknown peer contributes a null entry.
      final Object[] fremoteVideoControls = getRemoteVideoControls(peerIds);
      runOnUIThread(new DoubleAction<Object, Object>()
      {
        public void invoke(Object peerIds, Object fremoteVideoControls)
        {
          try
          {
            manager.removeRemoteVideoControlsUI((String[])peerIds, (Object[])fremoteVideoControls);
          }
          catch(Exception __ex)
          {
            Log.error("Could not remove remote video controls.", __ex);
          }
        }
      }, peerIds, fremoteVideoControls);
    }
    catch(Exception __ex)
    {
      Log.error("Could not remove remote video controls.", __ex);
    }

    return true;
  }

  /**
   * Batches like addRemoteVideoControlsUI, with one doLayout after all removals;
   * remoteVideoControls[i] is the control to remove for peerIds[i].
   */
  private void removeRemoteVideoControlsUI(String[] peerIds, Object[] remoteVideoControls) throws Exception
  {
    synchronized (_remoteVideoControlsLock)
    {
      _inBatch = true;

      try
      {
        for (int i = 0; i < peerIds.length; i++)
        {
          removeRemoteVideoControlUI(peerIds[i], remoteVideoControls[i]);
        }
      }
      finally
      {
        _inBatch = false;
      }
      doLayout();
    }
  }

  /**
   * Rebuilds the peer's list without the given control and keeps the order. When the list becomes
   * empty the peer key is deleted, so getPeerIds no longer reports it; otherwise the shorter array
   * is stored.
   */
  private void removeRemoteVideoControlUI(String peerId, Object remoteVideoControl) throws Exception
  {
    synchronized (_remoteVideoControlsLock)
    {
      ArrayList<Object> remoteVideoControls = new ArrayList<Object>();
      Object[] existingRemoteVideoControls = getRemoteVideoControlsInternal(peerId);

      if (existingRemoteVideoControls != null)
      {
        ArrayListExtensions.addRange(remoteVideoControls, existingRemoteVideoControls);
      }

      // ArrayList.remove(Object) drops only the first equal element, so a control added twice for
      // the same peer needs two removals.
      remoteVideoControls.remove(remoteVideoControl);
      this.removeFromContainer(remoteVideoControl);

      if (ArrayListExtensions.getCount(remoteVideoControls) == 0)
      {
        HashMapExtensions.remove(_remoteVideoControlsTable, peerId);
      }
      else
      {
        HashMapExtensions.getItem(_remoteVideoControlsTable).put(peerId, remoteVideoControls.toArray(new Object[0]));
      }

      if (!_inBatch)
        doLayout();
    }
  }

  /**
   * Resets this layout manager.
   * @exception java.lang.Exception
   */
  public void reset() throws Exception
  {
    // Queues removal of one control per peer and then the unsetting of the local control; a peer
    // that holds several controls keeps the rest.
    removeRemoteVideoControls();
    unsetLocalVideoControl();
  }

  /**
   * Sets the origin which this layout manager will use when calculating
   * layouts.
   *
   * @param value The layout origin.
   */
  protected void setLayoutOrigin(LayoutOrigin value)
  {
    _layoutOrigin = value;
  }

  /**
   * Sets the specified video control as the local video control.
   *
   * @param localVideoControl The local video control.
   */
  public boolean setLocalVideoControl(Object localVideoControl)
  {
    // Only one local control is allowed, so a second call is rejected until
    // unsetLocalVideoControlUI has cleared the field.
    if (localVideoControl == null)
    {
      Log.warn("Could not set local video control. The local video control cannot be null.");
      return false;
    }

    if (this.getLocalVideoControl() != null)
    {
      Log.warn("Could not set local video control. A local video control already exists.");
      return false;
    }

    if (localVideoControl != null)
    {
      try
      {
        final BaseLayoutManager manager = this;
        final Object flocalVideoControl = localVideoControl;
        // The action's second state argument is unused and is passed as null.
        runOnUIThread(new DoubleAction<Object, Object>()
        {
          public void invoke(Object flocalVideoControl, Object __p2)
          {
            try
            {
              manager.setLocalVideoControlUI(flocalVideoControl, __p2);
            }
            catch(Exception __ex)
            {
            }
          }
        }, flocalVideoControl, null);
      }
      catch(Exception __ex)
      {
        Log.error("Could not set local video control.", __ex);
      }
    }

    return true;
  }

  /**
   * Stores the control, adds it to the container and lays out, in that order.
   */
  private void setLocalVideoControlUI(Object flocalVideoControl, Object __p2)
  {
    _localVideoControl = flocalVideoControl;
    this.addToContainer(flocalVideoControl);
    doLayout();
  }

  /**
   * Sets the action invoked when a layout needs to be calculated.
   *
   * @param value The action invoked when a layout needs to be calculated.
   */
  public void setOnLayout(SingleAction<LayoutArgs> value)
  {
    _onLayout = value;
  }

  /**
   * Sets the action invoked when the layout has been arranged.
   *
   * @param value The action invoked when the layout has been arranged.
   */
  public void setOnLayoutComplete(SingleAction<LayoutCompleteArgs> value)
  {
    _onLayoutComplete = value;
  }

  /**
   * Warns and returns false when no local control is set; otherwise it queues
   * unsetLocalVideoControlUI with the current control.
   */
  public boolean unsetLocalVideoControl()
  {
    Object localVideoControl = this.getLocalVideoControl();

    if (localVideoControl == null)
    {
      Log.warn("Could not unset local video control. A local video control does not exist.");
      return false;
    }

    try
    {
      final BaseLayoutManager manager = this;
      final Object flocalVideoControl = localVideoControl;
      runOnUIThread(new DoubleAction<Object, Object>()
      {
        public void invoke(Object flocalVideoControl, Object __p2)
        {
          try
          {
            manager.unsetLocalVideoControlUI(flocalVideoControl, __p2);
          }
          catch(Exception __ex)
          {
          }
        }
      }, flocalVideoControl, null);
    }
    catch(Exception __ex)
    {
      Log.error("Could not unset local video control.", __ex);
    }

    return true;
  }

  private void unsetLocalVideoControlUI(Object flocalVideoControl, Object __p2)
  {
    // The field is cleared before the container is updated, so doLayout runs with no local
    // control.
    _localVideoControl = null;
    this.removeFromContainer(flocalVideoControl);
    doLayout();
  }

  /**
   * Subclass hook that places a control in the visual container; it is called for both local and
   * remote controls.
   */
  public abstract void addToContainer(Object remoteVideoControl);

  /**
   * Subclass hook that positions the controls. doLayout calls it after every change made outside a
   * batch, and once at the end of each batch.
   */
  public abstract void applyLayout();

  public abstract void removeFromContainer(Object remoteVideoControl);

  /**
   * Must run action with state1 and state2 as its arguments. Every public mutator relies on it to
   * reach the UI methods, and each caller logs an exception thrown here.
   */
  public abstract void runOnUIThread(DoubleAction<Object, Object> action, Object state1, Object state2) throws Exception;

  /**
   * Maps a peer ID to that peer's controls, newest first; guarded by _remoteVideoControlsLock.
   */
  private HashMap<String, Object[]> _remoteVideoControlsTable = new HashMap<String, Object[]>();
  private Object _remoteVideoControlsLock = new Object();
  /**
   * True only while a batch method is adding or removing controls; it is read and written only
   * under the lock.
   */
  private boolean _inBatch = false;
}
