// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment, not served by Maven Central),
// built on the framework's android.app.Fragment. Shrunk names call the framework members.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {
    /** The arguments (mArguments). */
    public Bundle q;
    /** The super-called flag (mCalled). */
    public boolean P;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        j0(context);
    }

    /** onAttach */
    public void j0(Context context) {
        P = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        k0(savedInstanceState);
    }

    /** onCreate */
    public void k0(Bundle savedInstanceState) {
        P = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return m0(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View m0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        g0(savedInstanceState);
    }

    /** onActivityCreated */
    public void g0(Bundle savedInstanceState) {
        P = true;
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        x0(menu);
    }

    /** onPrepareOptionsMenu */
    public void x0(android.view.Menu menu) {
    }

    @Override
    public void onStart() {
        super.onStart();
        B0();
    }

    /** onStart */
    public void B0() {
        P = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        D0(view, savedInstanceState);
    }

    /** onViewCreated */
    public void D0(View view, Bundle savedInstanceState) {
        P = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        z0();
    }

    /** onResume */
    public void z0() {
        P = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        w0();
    }

    /** onPause */
    public void w0() {
        P = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        r0();
    }

    /** onDestroyView */
    public void r0() {
        P = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        C0();
    }

    /** onStop */
    public void C0() {
        P = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        o0();
    }

    /** onDestroy */
    public void o0() {
        P = true;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        q = args;
    }

    /** setArguments */
    public void O0(Bundle args) {
        setArguments(args);
    }

    /** setArguments */
    public void i(Bundle args) {
        setArguments(args);
    }

    /** setHasOptionsMenu */
    public void Q0(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** setRetainInstance: retained fragments are not kept across configuration changes here. */
    public void V0(boolean retain) {
    }

    /** getContext */
    public Context F() {
        return getContext();
    }

    /** getActivity */
    public FragmentActivity C() {
        return (FragmentActivity) getActivity();
    }

    /** getChildFragmentManager */
    public FragmentManager E() {
        return new FragmentManager(getChildFragmentManager());
    }

    /** getResources */
    public Resources R() {
        return getResources();
    }

    /** getString */
    public String X(int resId) {
        return getString(resId);
    }

    /** getString with format arguments */
    public String Y(int resId, Object... args) {
        return getString(resId, args);
    }

    /** startActivity */
    public void X0(Intent intent) {
        startActivity(intent);
    }

    /** isAdded */
    public boolean f0() {
        return isAdded();
    }

    /** isAdded */
    public boolean Z() {
        return isAdded();
    }
}
