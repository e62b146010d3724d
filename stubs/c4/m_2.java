// Stand-in for Play services Maps' map-click listener wrapper (shrunk name c4.m).
package c4;

public class m_2 {
    public final b_2.b_3 listener;

    public m_2(b_2.b_3 listener) {
        this.listener = listener;
    }
}
