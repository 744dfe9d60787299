/*
 * Positions the local and remote video components inside an AWT container, using layouts worked
 * out by the base manager. The constructor subscribes to the container's component events, so each
 * resize calls doLayout. applyLayout reads the current video controls and asks getLayout for
 * frames sized to the container. It then sets each component's bounds and, in the float modes,
 * raises the floating component to the top. runOnUIThread sends actions to the AWT event dispatch
 * thread.
 */
package fm.icelink.webrtc;

import fm.DoubleAction;
import fm.Log;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Manager used for automatic video layouts.
 */
public class LayoutManager extends BaseLayoutManager implements ComponentListener {

    private Container container;
    /**
     * Gets the container.
     *
     * @return The container.
     */
    public Container getContainer() {
        return container;
    }

    public LayoutManager(Container container){
        this(container, null);
    }
    public LayoutManager(Container container, LayoutPreset layoutPreset){
        super(layoutPreset);
        this.container = container;
        // Without this registration componentResized is never called, and the video layout would
        // not follow changes to the container's size.
        container.addComponentListener(this);
    }

    public void addToContainer(Object component) {
        container.add((Component)component);
    }

    public void removeFromContainer(Object component) {
        container.remove((Component)component);
    }

    public void runOnUIThread(final DoubleAction<Object, Object> action, final Object arg1, final Object arg2) {
        runOnUIThread(new Runnable(){
             public void run(){
                 action.invoke(arg1, arg2);
             }
        });
    }

    private void runOnUIThread(Runnable runnable){
        // On the dispatch thread the action runs inline and finishes before this returns; from any
        // other thread it is queued and runs later, asynchronously.
        if (EventQueue.isDispatchThread()){
            runnable.run();
        }
        else{
            try {
                 EventQueue.invokeLater(runnable);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void applyLayout() {
        // local.
        Component localComponent = (Component)getLocalVideoControl();

        // remote.
        Object[] remoteComponents = new Object[] {};
        // If fetching the remote controls throws, the empty array is kept, so the layout is
        // computed for zero remote videos.
        try{
            remoteComponents = getRemoteVideoControls();
        }
        catch(Exception ex){}

        // get layout.
        Layout layout;
        try {
            layout = getLayout(container.getWidth(), container.getHeight(), remoteComponents.length);
        }
        catch (Exception ex) {
            // With no layout nothing can be positioned, so every component keeps its previous
            // bounds.
            Log.error("Could not get layout.", ex);
            return;
        }

        // local.
        if (localComponent != null){
            // set local bounds.
            LayoutFrame localFrame = layout.getLocalFrame();
            localComponent.setBounds(localFrame.getX(), localFrame.getY(), localFrame.getWidth(), localFrame.getHeight());
            // Z-order index 0 is painted above the container's other children, so the local video
            // floats over the remote ones.
            if (getMode() == LayoutMode.FloatLocal) {
                // move to top.
                container.setComponentZOrder(localComponent, 0);
            }
        }

        // remote.
        LayoutFrame[] remoteFrames = layout.getRemoteFrames();
        // Frame i is applied to remote control i; the frames come from a layout requested for
        // remoteComponents.length videos.
        for (int i = 0; i < remoteFrames.length; i++) {
            // set remote bounds.            
            LayoutFrame remoteFrame = remoteFrames[i];
            ((Component)remoteComponents[i]).setBounds(remoteFrame.getX(), remoteFrame.getY(), remoteFrame.getWidth(), remoteFrame.getHeight());
            if (getMode() == LayoutMode.FloatRemote) {
                // move to top.
                container.setComponentZOrder((Component)remoteComponents[i], 0);
            }
        }

        // invalidate.
        container.invalidate();
    }

    public void componentResized(ComponentEvent e) {
        // layout.
        doLayout();
    }

    public void componentHidden(ComponentEvent e) {
        // do nothing.
    }

    public void componentMoved(ComponentEvent e) {
        // do nothing.
    }

    public void componentShown(ComponentEvent e) {
        // do nothing.
    }
}
