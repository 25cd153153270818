import de.bb.labor.BranchAndBound;
import de.bb.labor.Tableau;

// Beispiel: max 5x1 + 8x2 unter x1 + x2 <= 6, 5x1 + 9x2 <= 45, x1, x2 ganzzahlig
public class Beispiel {

	public static void main(String[] args) {
		Double[][] array = { { 1., 1., 6. }, { 5., 9., 45. }, { -5., -8., 0. } };
		Tableau tableau = new Tableau(array);
		BranchAndBound bAndB = new BranchAndBound(tableau, true);
		bAndB.solve();
		// gibt x1, x2 und den Zielfunktionswert aus
		bAndB.printLoesung();
	}

}
