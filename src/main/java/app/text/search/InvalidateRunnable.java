/*
 * Asks the host's view to redraw when run, so the redraw can be posted to happen later.
 */
package app.text.search;

public class InvalidateRunnable implements Runnable {

    public final PoemSearchHost host;

    @Override
    public void run() {
        this.host.view.invalidate();
    }

    public InvalidateRunnable(PoemSearchHost host) {
        this.host = host;
    }

}
