package unnamed;

/**
 * Listener of a widget. Widget.handleKey passes the soft keys and fire of the last widget of the
 * chain here: left soft key 25, right soft key 64 (close without a pick) and fire 16.
 */
public interface Screen {

    void onChildShown(Widget widget);

    void onChildHidden(Widget widget);

    void onChildResult(Widget widget);
}
