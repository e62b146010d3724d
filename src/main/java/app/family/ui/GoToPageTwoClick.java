/*
 * Kept by a WelcomeFragment control; it reaches into the host only for welcomePager and holds no
 * other state.
 */
package app.family.ui;

import android.view.View;

public class GoToPageTwoClick implements View.OnClickListener {
    public final WelcomeFragment host;

    public GoToPageTwoClick(WelcomeFragment host) {
        this.host = host;
    }
    @Override
    public void onClick(View v) {
        // Switches host's welcomePager to page index 1, whichever page is showing.
        host.welcomePager.setCurrentItem(1);
    }
}
