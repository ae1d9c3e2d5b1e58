/*
 * A single callback with no arguments that runs whatever work the caller supplies.
 */
package cn.alvarel.k12cloudslv1.widget.listener;

public interface Action {
    void perform();
}
