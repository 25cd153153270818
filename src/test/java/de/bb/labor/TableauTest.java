/*
 * Tests that Tableau solves linear maximization problems with loeseAllgemein and reports results
 * through getLoesung and getLoesungMitArt, including a negated greater-or-equal row, infeasible
 * and unbounded cases, and the printed output captured from System.out.
 */
package de.bb.labor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TableauTest {

	// max 3x1 + 2x2 unter x1 + x2 <= 4, x1 + 3x2 <= 6
	private static Tableau lpProblem() {
		// Each constraint row ends with its right-hand side; the last row holds the negated
		// objective coefficients followed by 0.
		return new Tableau(new Double[][] { { 1., 1., 4. }, { 1., 3., 6. }, { -3., -2., 0. } });
	}

	@Test
	void loestLinearesProgrammUndDruecktEs() {
		Tableau tableau = lpProblem();
		tableau.loeseAllgemein();
		assertArrayEquals(new Double[] { 4., 0., 12. }, tableau.getLoesung());

		// Keep the real stream so the finally block restores it even if printing throws.
		PrintStream out = System.out;
		ByteArrayOutputStream puffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(puffer, true));
		try {
			tableau.printStepSolution();
			tableau.printAll();
			tableau.printArray();
		} finally {
			System.setOut(out);
		}
		String text = puffer.toString();
		assertTrue(text.contains("x1: 4.0"), text);
		assertTrue(text.contains("Zielfunktionswert: 12.0"), text);
		assertTrue(text.contains("x1 1.0 1.0 4.0"), text);
		assertTrue(text.contains("3.0 1.0 12.0"), text);
	}

	// die Zeile x2 >= 1 steht negiert als -x2 <= -1 und wird in der dualen Phase zulaessig
	@Test
	void dualePhaseFuerGroesserGleichZeile() {
		Tableau tableau = new Tableau(
				new Double[][] { { 1., 1., 4. }, { 1., 3., 6. }, { 0., -1., -1. }, { -3., -2., 0. } });
		tableau.loeseAllgemein();
		// x1 = 3 and x2 = 1 satisfy both rows tightly (3 + 1 = 4 and 3 + 3 = 6), giving 3·3 + 2·1
		// = 11.
		assertArrayEquals(new Double[] { 3., 1., 11. }, tableau.getLoesung());
	}

	// die Art steht hinter dem Zielfunktionswert
	@Test
	void unterscheidetUnzulaessigUndUnbeschraenkt() {
		// x1 <= 1 und x1 >= 2: keine zulaessige Loesung
		Tableau unzulaessig = new Tableau(new Double[][] { { 1., 1. }, { -1., -2. }, { -1., 0. } });
		unzulaessig.loeseAllgemein();
		// One entry per variable, then the objective value, then the kind code: 0 for infeasible
		// here, 1 for unbounded and 2 for solved below.
		assertArrayEquals(new Double[] { Double.NaN, Double.NaN, 0. }, unzulaessig.getLoesungMitArt());

		// max x1 unter -x1 + x2 <= 1: keine optimale Loesung
		Tableau unbeschraenkt = new Tableau(new Double[][] { { -1., 1., 1. }, { -1., 0., 0. } });
		unbeschraenkt.loeseAllgemein();
		assertArrayEquals(new Double[] { Double.NaN, Double.NaN, Double.NaN, 1. },
				unbeschraenkt.getLoesungMitArt());

		Tableau geloest = lpProblem();
		geloest.loeseAllgemein();
		assertArrayEquals(new Double[] { 4., 0., 12., 2. }, geloest.getLoesungMitArt());
	}

}
