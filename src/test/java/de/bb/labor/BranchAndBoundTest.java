package de.bb.labor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class BranchAndBoundTest {

	// max 5x1 + 8x2 unter x1 + x2 <= 6, 5x1 + 9x2 <= 45
	private static Tableau maxProblem() {
		return new Tableau(new Double[][] { { 1., 1., 6. }, { 5., 9., 45. }, { -5., -8., 0. } });
	}

	@Test
	void ganzzahligMaximieren() {
		List<Double[]> liste = new BranchAndBound(maxProblem(), true).solve();
		assertEquals(1, liste.size());
		assertArrayEquals(new Double[] { 0., 5., 40. }, liste.get(0));
	}

	@Test
	void listetNurOptimaleLoesungen() {
		// max 2x1 + x2 unter 4x1 + 3x2 <= 9: (1, 1) mit Wert 3 wird spaeter von (2, 0) uebertroffen
		Tableau tableau = new Tableau(new Double[][] { { 4., 3., 9. }, { -2., -1., 0. } });
		List<Double[]> liste = new BranchAndBound(tableau, true).solve();
		assertEquals(1, liste.size());
		assertArrayEquals(new Double[] { 2., 0., 4. }, liste.get(0));

		// max x1 + x2 unter x1 + x2 <= 1.5: zwei optimale Loesungen
		tableau = new Tableau(new Double[][] { { 1., 1., 1.5 }, { -1., -1., 0. } });
		liste = new BranchAndBound(tableau, true).solve();
		assertEquals(2, liste.size());
		assertArrayEquals(new Double[] { 0., 1., 1. }, liste.get(0));
		assertArrayEquals(new Double[] { 1., 0., 1. }, liste.get(1));
	}

	// min 4x1 + 5x2 unter 3x1 + 2x2 >= 7, x1 + 3x2 >= 5
	@Test
	void ganzzahligMinimierenAuchBeiZweitemAufruf() {
		Tableau tableau = new Tableau(new Double[][] { { -3., -2., -7. }, { -1., -3., -5. }, { 4., 5., 0. } });
		BranchAndBound bAndB = new BranchAndBound(tableau, false);
		List<Double[]> liste = bAndB.solve();
		assertEquals(1, liste.size());
		assertArrayEquals(new Double[] { 2., 1., 13. }, liste.get(0));
		assertArrayEquals(new Double[] { 2., 1., 13. }, bAndB.solve().get(0));
	}

	// nur x2 ganzzahlig: x2 = 4, x1 = 1.8, Zielfunktionswert 41
	@Test
	void gemischtGanzzahlig() {
		List<Double[]> liste = new BranchAndBound(maxProblem(), true, new boolean[] { false, true }).solve();
		Double[] loesung = liste.get(liste.size() - 1);
		assertEquals(1.8, loesung[0], 1e-9);
		assertEquals(4., loesung[1]);
		assertEquals(41., loesung[2], 1e-9);
	}

}
