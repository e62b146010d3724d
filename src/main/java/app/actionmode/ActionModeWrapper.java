/*
 * Implements an appcompat ActionMode whose title, subtitle, custom view and title-optional flag
 * live on an ActionBarContextView, while lifecycle work is forwarded to an ActionMode.Callback.
 * The wrapper registers itself as the MenuBuilder callback, so item clicks reach
 * onActionItemClicked and a menu mode change re-runs onPrepareActionMode before the overflow
 * opens. finish is guarded by a flag that is never reset, so a wrapper cannot be reused once
 * finished.
 */
package app.actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ActionModeWrapper extends ActionMode implements MenuBuilder.Callback {
    /**
     * Receives every click, prepare and destroy call; the methods dereference it without a null
     * check, so it must be non-null.
     */
    public ActionMode.Callback callback;
    public Context context;
    public ActionBarContextView contextView;
    /**
     * Held weakly so this mode does not keep the custom view alive; it stays null until
     * setCustomView gets a non-null view.
     */
    public WeakReference<View> customViewRef;
    public boolean finished;
    public MenuBuilder menu;

    /**
     * The menu is built on the context view's context, while the passed context is used only to
     * resolve string resources in setTitle and setSubtitle.
     */
    public ActionModeWrapper(Context context, ActionBarContextView contextView, ActionMode.Callback callback, boolean isFocusable) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        MenuBuilder menuBuilder = new MenuBuilder(contextView.getContext());
        // Items that set no showAsAction of their own go into the bar when it has room.
        menuBuilder.setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        this.menu = menuBuilder;
        // Registering this wrapper makes the menu deliver its selections and mode changes to the
        // two callback methods below.
        menuBuilder.setCallback(this);
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
        // The callback's return value tells the menu whether the click was handled.
        return this.callback.onActionItemClicked(this, item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
        // The callback updates the menu before the context view shows its overflow menu.
        invalidate();
        this.contextView.showOverflowMenu();
    }

    @Override
    public void finish() {
        // Makes this method idempotent, so callback.onDestroyActionMode runs at most once for this
        // wrapper.
        if (this.finished) {
            return;
        }
        this.finished = true;
        // The accessibility event is sent before the callback tears the mode down.
        this.contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        this.callback.onDestroyActionMode(this);
    }

    @Override
    public View getCustomView() {
        WeakReference<View> weakReference = this.customViewRef;
        if (weakReference != null) {
            // Can still return null if the view has since been garbage collected.
            return weakReference.get();
        }
        return null;
    }

    @Override
    public Menu getMenu() {
        return this.menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Builds a new inflater on each call, using the same context as the MenuBuilder.
        return new SupportMenuInflater(this.contextView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public void invalidate() {
        // The callback's boolean result is ignored here.
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override
    public boolean isTitleOptional() {
        return this.contextView.isTitleOptional();
    }

    @Override
    public void setCustomView(View customView) {
        this.contextView.setCustomView(customView);
        // Passing null clears the reference too, so getCustomView then returns null.
        this.customViewRef = customView != null ? new WeakReference<>(customView) : null;
    }

    @Override
    public void setSubtitle(int resId) {
        // The resource is resolved with the constructor's context, not the view's.
        String subtitle = this.context.getString(resId);
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(int resId) {
        String title = this.context.getString(resId);
        this.contextView.setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.contextView.setTitle(title);
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        // Stores the flag in the inherited hint as well as on the view.
        super.setTitleOptionalHint(titleOptional);
        this.contextView.setTitleOptional(titleOptional);
    }
}
