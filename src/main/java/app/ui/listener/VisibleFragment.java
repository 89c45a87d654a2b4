package app.ui.listener;

public class VisibleFragment extends e.k.b.p {

    @Override
    public void Y() {
        super.Y();
    }

    @Override
    public void W() {
        I = true;
    }
}
