package app.actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.e;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

import app.actionmode.a_2;
import app.actionmode.f_2;

/**
 * Forwards title, subtitle and custom view to the ActionBarContextView, and forwards menu and
 * finish events to the callback.
 */
public class ActionModeWrapper extends a_2 implements e.a_2 {
    public a_2.a_3 callback;
    public Context context;
    public ActionBarContextView contextView;
    public WeakReference<View> customViewRef;
    public boolean finished;
    public e menu;

    public ActionModeWrapper(Context context, ActionBarContextView contextView, a_2.a_3 callback, boolean isFocusable) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        e menuBuilder = new e(contextView.getContext());
        menuBuilder.l = 1;
        this.menu = menuBuilder;
        menuBuilder.e = this;
    }

    @Override
    public boolean a(e menuBuilder, MenuItem item) {
        return this.callback.a(this, item);
    }

    @Override
    public void b(e menuBuilder) {
        // The callback updates the menu before the context view's presenter is told. The presenter
        // is null-checked because the view may not have one.
        i();
        androidx.appcompat.widget.a_2 presenter = this.contextView.n;
        if (presenter != null) {
            presenter.n();
        }
    }

    @Override
    public void c() {
        // Makes this method idempotent, so callback.d runs at most once for this wrapper.
        if (this.finished) {
            return;
        }
        this.finished = true;
        // 32 is AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED.
        this.contextView.sendAccessibilityEvent(32);
        this.callback.d(this);
    }

    @Override
    public View d() {
        // Returns null when no custom view was set, or when the view has been garbage-collected.
        WeakReference<View> weakReference = this.customViewRef;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    @Override
    public Menu e() {
        return this.menu;
    }

    @Override
    public MenuInflater f() {
        // Creates a new inflater on every call, using the context view's context.
        return new f_2(this.contextView.getContext());
    }

    @Override
    public CharSequence g() {
        return this.contextView.getSubtitle();
    }

    @Override
    public CharSequence h() {
        return this.contextView.getTitle();
    }

    @Override
    public void i() {
        this.callback.b(this, this.menu);
    }

    @Override
    public boolean j() {
        return this.contextView.B;
    }

    @Override
    public void k(View customView) {
        this.contextView.setCustomView(customView);
        // A weak reference keeps this wrapper from holding the custom view alive. Passing null
        // clears it.
        this.customViewRef = customView != null ? new WeakReference<>(customView) : null;
    }

    @Override
    public void l(int resId) {
        String subtitle = this.context.getString(resId);
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public void m(CharSequence subtitle) {
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public void n(int resId) {
        String title = this.context.getString(resId);
        this.contextView.setTitle(title);
    }

    @Override
    public void o(CharSequence title) {
        this.contextView.setTitle(title);
    }

    @Override
    public void p(boolean titleOptional) {
        // Stores the flag in the inherited l field as well as on the view.
        this.l = titleOptional;
        this.contextView.setTitleOptional(titleOptional);
    }
}
