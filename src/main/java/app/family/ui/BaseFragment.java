package app.family.ui;

/**
 * The screen-tracking fragment base under the name the setup and parent screens use.
 */
public abstract class BaseFragment extends ScreenTrackingFragment {
}
