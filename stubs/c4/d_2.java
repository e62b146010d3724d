// Stand-in for Play services Maps' OnMapReadyCallback (shrunk name c4.d).
package c4;

public interface d_2 {
    void a(b_2 map);
}
