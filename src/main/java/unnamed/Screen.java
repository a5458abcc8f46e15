package unnamed;

/**
 * Listener of a widget. Widget.handleKey passes the soft keys and fire of the last widget of the
 * chain here: the left soft key 25 confirms, the right soft key 64 goes back without a pick, and
 * fire is 16.
 */
public interface Screen {

    void onConfirm(Widget widget);

    void onBack(Widget widget);

    void onFire(Widget widget);
}
