/*
 * Holds one node of the branch-and-bound search as a simplex tableau: rows 0..m-1 are constraints,
 * row m is the objective, columns 0..q-1 are the non-basic variables and column q is the
 * right-hand side. spalten names the variable each column and row stands for. loeseAllgemein
 * pivots with the dual simplex until no right-hand side is negative, then with the primal simplex
 * until no objective coefficient is negative, and records the solution and its bound. auslotung
 * must run afterwards: it compares that bound with the shared BranchAndBound and either stores the
 * solution or pushes two child tableaus that add x ≤ floor and x ≥ floor+1 for a fractional
 * variable.
 */
package de.bb.labor;

import java.util.ArrayList;

public class Tableau {
	private Double[][] array;
	/**
	 * Snapshot taken before each pivot; changeAll reads the old values from it because array is
	 * overwritten in place.
	 */
	private Double[][] oldarray;
	/**
	 * Unpivoted copy of the input; children are built from it, so each one restarts from this
	 * node's constraints plus one more.
	 */
	private Double[][] initArray;
	/**
	 * The first q names belong to the columns and the remaining m to the rows; a pivot swaps two
	 * names, so an x-name in the last m slots marks a basic variable.
	 */
	private String[] spalten;
	private Double[] loesung;
	/**
	 * Same as loesung plus a status code at index q+1, set by setArt.
	 */
	private Double[] loesungMitArt;
	private Integer pivotzeile = 0;
	private boolean loesbar = true;
	/**
	 * Objective value of this node's relaxation, set by setSolution; it stays NaN when the tableau
	 * is not solvable.
	 */
	private double obereSchranke = Double.NaN;
	private final double TOLERANZ = 1e-6;
	private Integer pivotspalte = 0;
	private int nummer;
	private double pivotwert;
	private int m;
	private int q;
	/**
	 * Depth in the search tree; each child gets one more than its parent.
	 */
	private int ebene;

	private boolean keineZulaessigeLoesung = false;
	private boolean keineOptimaleLoesung = false;
	private boolean mehrereOptimaleLoesungen = false;

	private BranchAndBound bAndB;

	public Tableau(Double[][] arrayIn, int ebene, BranchAndBound bAndBInput) {
		// Example: a 3x3 input gives q = 2 variables and m = 2 constraints, naming the columns x1,
		// x2 and the rows y1, y2.
		this.q = arrayIn[0].length - 1;
		this.m = arrayIn.length - 1;
		this.spalten = new String[q + m];
		this.loesung = new Double[q + 1];
		this.loesungMitArt = new Double[q + 2];
		this.array = copyValues(arrayIn, m, q);
		this.oldarray = copyValues(array, m, q);
		this.initArray = copyValues(array, m, q);

		this.bAndB = bAndBInput;

		this.ebene = ebene;

		this.pivotwert = array[0][0];
		// beschrifte Spalten korrekt
		for (int i = 0; i < q + m; i++) {
			if (i < q) {
				spalten[i] = "x" + (i + 1);
			} else {
				spalten[i] = "y" + (i - q + 1);
			}
		}
	}

	public Tableau(Double[][] arrayIn) {
		this(arrayIn, 0, null);
	}

	public void loeseAllgemein() {
		// ===============================================Loesen
		while (loesbar && !isSolvedDual()) {
			loeseDual();
			korrigiereGleitkommaFehler();
		}
		while (loesbar && !isSolvedPrimal()) {
			loesePrimal();
			korrigiereGleitkommaFehler();
		}
		setSolution();
		mehrereOptimale();
		setArt();
	}

	// das entscheidende Auslotungsverfahren für das Branch and Bound Prinzip
	public void auslotung() {
		// A node is handled further only if it has a solution and its bound is not below the best
		// integer value found; otherwise it is dropped without children.
		if (loesbar && !(obereSchranke < bAndB.getUntereSchranke())) {
			// Fall 2
			if (obereSchranke >= bAndB.getUntereSchranke() && werteZulaessig()) {
				// A strictly higher value replaces the best solution and drops the equal ones
				// listed so far. An equal value adds a further optimum to the list.
				if (obereSchranke > bAndB.getUntereSchranke()) {
					// neue beste Loesung gefunden
					bAndB.setUntereSchranke(obereSchranke);
					bAndB.getLoesungsListe().clear();
					// setze neue beste Loesung
					bAndB.setGesamtloesung(loesung);
				} else if (obereSchranke == bAndB.getUntereSchranke()) {
					bAndB.getLoesungsListe().add(loesung);
					// weitere beste Loesung gefunden
				}
			} else {
				// Fall 3
				// erstelle zwei neue Restriktionen
				// die erste schraenkt die Variable auf den ganzen Anteil
				int index = getIndexOfDecimal();
				// Example: x2 = 2.4 gives the row x2 ≤ 2 for the left child and -x2 ≤ -3, i.e. x2
				// ≥ 3, for the right child.
				double abgerundet = Math.floor(loesung[index]);
				double aufgerundet = abgerundet + 1;
				Double[] neu = neuesArray(index, abgerundet, 0);
				Double[] neu2 = neuesArray(index, aufgerundet, 1);
				Double[][] neues2d1 = create2dArray(neu);
				Tableau linkerKnoten = new Tableau(neues2d1, this.ebene + 1, bAndB);
				// Both children go onto the shared stack; the right one, pushed last, is solved
				// first.
				bAndB.getQueue().add(linkerKnoten);
				Double[][] neues2d2 = create2dArray(neu2);
				Tableau rechterKnoten = new Tableau(neues2d2, this.ebene + 1, bAndB);
				bAndB.getQueue().add(rechterKnoten);
			}
		}
	}

	// setzt die Loesung dieses Tableaus
	private void setSolution() {
		if (loesbar) {
			// orte collects the positions of the x-names in spalten; there are q of them because
			// pivots only swap names.
			int[] orte = new int[q];
			int z = 0;
			for (int i = 0; i < q + m; i++) {
				String temp = spalten[i];
				char charAt = temp.charAt(0);
				if (charAt == 'x') {
					orte[z] = i;
					z++;
				}
			}
			for (int i = 0; i < q; i++) {
				String temp = spalten[orte[i]];
				// Nummer der Variablen hinter dem "x"
				int kNummerInt = Integer.parseInt(temp.substring(1)) - 1;
				// A variable still named in a column is non-basic and 0; one in slot q+r is basic
				// in row r and takes that row's right-hand side.
				if (orte[i] < q) {
					loesung[kNummerInt] = 0.;
					loesungMitArt[kNummerInt] = 0.;
				} else {
					loesung[kNummerInt] = array[orte[i] - q][q];
					loesungMitArt[kNummerInt] = array[orte[i] - q][q];
				}
			}
			loesung[q] = array[m][q];
			loesungMitArt[q] = array[m][q];
			obereSchranke = loesung[q];
		} else {
			// An unsolvable node yields NaN everywhere except the status slot q+1, which setArt
			// fills.
			for (int i = 0; i < loesung.length; i++) {
				loesung[i] = Double.NaN;
				loesungMitArt[i] = Double.NaN;
			}
		}

	}

	// korrigiere im Array Werte, die nicht korrekt berechnet wurden wg.
	// Gleitkommaarithmetik
	public void korrigiereGleitkommaFehler() {
		for (int i = 0; i < m + 1; i++) {
			for (int e = 0; e < q + 1; e++) {
				// Entries within 1e-6 of an integer are snapped, e.g. 2.9999996 becomes 3.0, so
				// sign tests and integrality checks are not thrown off by rounding noise.
				if (Math.abs(array[i][e] - Math.round(array[i][e])) < TOLERANZ) {
					array[i][e] = (double) Math.round(array[i][e]);
				}
			}
		}
	}

	private Double[][] copyValues(Double[][] source, int m, int q) {
		Double[][] neu = new Double[m + 1][q + 1];
		// Copies rows 0..m and columns 0..q, so a source with more rows is cut to this tableau's
		// size.
		for (int i = 0; i <= m; i++) {
			for (int e = 0; e < q + 1; e++) {
				neu[i][e] = source[i][e].doubleValue();
			}
		}
		return neu;
	}

	private boolean isSolvedPrimal() {
		boolean solved = true;
		for (int i = 0; i < q; i++) {
			if (array[m][i] < 0) {
				solved = false;
			}
		}
		return solved;
	}

	private boolean getPrimaerLoesbar() {
		int anzahlPos = 0;
		for (int i = 0; i < m; i++) {
			if (array[i][pivotspalte] > 0) {
				anzahlPos++;
			}
		}
		// Without a positive entry in the pivot column the objective can grow without limit, so
		// the node is marked as having no optimum.
		if (anzahlPos > 0) {
			loesbar = true;
		} else {
			// kein positiver Wert in der Pivotspalte
			// daher gibt es keine optimale Loesung
			this.keineOptimaleLoesung = true;
			loesbar = false;
		}
		return loesbar;
	}

	private boolean isSolvedDual() {
		for (int i = 0; i < m; i++) {
			if (array[i][q] < 0) {
				return false;
			}
		}
		return true;
	}

	private boolean getdualloesbar() {
		int anzahlNeg = 0;
		for (int i = 0; i < q; i++) {
			if (array[pivotzeile][i] < 0) {
				anzahlNeg++;
			}
		}
		// A row with a negative right-hand side but no negative coefficient cannot be made
		// feasible, so the node is marked infeasible.
		if (anzahlNeg > 0) {
			return true;
		}
		// keine Loesung der Zulaessigkeitsbedingungen
		this.keineZulaessigeLoesung = true;
		loesbar = false;
		return false;
	}

	private int findPivotZeiledual() {
		Double min = Double.MAX_VALUE;
		int pivot = 0;
		for (int i = 0; i < m; i++) {
			// Chooses the most negative right-hand side; on ties the first row is kept.
			if (array[i][q] < min) {
				pivot = i;
				min = array[i][q];
			}
		}
		return pivot;
	}

	private int findPivotSpalteDual(int zeile) {
		int spalte = 0;
		Double[] hilfszeile = new Double[q];
		for (int i = 0; i < q; i++) {
			Double result = -Double.MAX_VALUE;
			// Only negative entries give a ratio; others get -Double.MAX_VALUE. Example: objective
			// row 2, 3 and pivot row -1, -3 give ratios -2 and -1, so column 1 is chosen.
			if (array[zeile][i] < 0) {
				result = array[m][i] / array[zeile][i];
			}
			hilfszeile[i] = result;
		}

		Double maxvalue = hilfszeile[0];
		for (int i = 0; i < q; i++) {
			if (hilfszeile[i] > maxvalue) {
				spalte = i;
				maxvalue = hilfszeile[i];
			}
		}
		return spalte;
	}

	private void loeseDual() {
		this.pivotzeile = findPivotZeiledual();
		if (getdualloesbar()) {
			this.pivotspalte = findPivotSpalteDual(pivotzeile);
			this.pivotwert = array[pivotzeile][pivotspalte];
			change();
		} else {
			this.loesbar = false;
		}
	}

	private int findPivotZeilePrimal() {
		double pivotZeileMinimum = Double.MAX_VALUE;
		int zeile = 0;
		double[] hilfsspalte = new double[m];
		for (int i = 0; i < m; i++) {
			// Only positive entries give a ratio; MAX_VALUE fails the strict comparison below, so
			// such rows are never chosen. Example: right-hand sides 4, 6 over column entries 2, 1
			// give 2 and 6, so row 0.
			if (array[i][pivotspalte] > 0) {
				hilfsspalte[i] = array[i][q] / array[i][pivotspalte];
			} else {
				hilfsspalte[i] = Double.MAX_VALUE;
			}
		}
		for (int i = 0; i < m; i++) {
			if (hilfsspalte[i] < pivotZeileMinimum && hilfsspalte[i] >= 0) {
				pivotZeileMinimum = hilfsspalte[i];
				zeile = i;
			}
		}

		return zeile;
	}

	private int findPivotSpaltePrimal() {
		int spalte = 0;
		double pivotMinimum = array[m][0];
		for (int i = 0; i < q; i++) {
			// The <= makes the last of equally negative coefficients win, e.g. -3, -5, -5 picks
			// column 2.
			if (array[m][i] <= pivotMinimum) {
				pivotMinimum = array[m][i];
				spalte = i;
			}
		}
		return spalte;
	}

	private void loesePrimal() {
		pivotspalte = findPivotSpaltePrimal();
		if (getPrimaerLoesbar()) {
			this.pivotzeile = findPivotZeilePrimal();
			this.pivotwert = array[pivotzeile][pivotspalte];
			change();
		} else {
			this.loesbar = false;
		}

	}

	private void mehrereOptimale() {
		for (int i = 0; i < loesung.length - 1; i++) {
			// The flag is set when any variable value equals 0; NaN entries never match.
			if (loesung[i] == 0) {
				mehrereOptimaleLoesungen = true;
			}
		}
	}

	private void setArt() {
		// Slot q+1 codes: 0 no feasible solution, 1 no optimum, 2 the multiple-optima flag, 3
		// otherwise; the order lets infeasibility win if several flags are set.
		if (keineZulaessigeLoesung == true) {
			loesungMitArt[q + 1] = 0.;
		} else if (keineOptimaleLoesung == true) {
			loesungMitArt[q + 1] = 1.;
		} else if (mehrereOptimaleLoesungen == true) {
			loesungMitArt[q + 1] = 2.;
		} else {
			loesungMitArt[q + 1] = 3.;
		}
	}

	private void change() {
		// The snapshot must be taken before any entry changes, since changeAll combines old
		// pivot-row and pivot-column values; pivotwert keeps the old pivot element after the next
		// steps replace it with its reciprocal.
		oldarray = copyValues(array, m, q);
		changeSpalten();
		array[pivotzeile][pivotspalte] = 1 / array[pivotzeile][pivotspalte];
		changePivotSpalte();
		changePivotZeile();
		changeAll();
	}

	private void changeSpalten() {
		// tausche die Namen in der Variablenliste
		String temp = spalten[pivotzeile + q];
		spalten[pivotzeile + q] = spalten[pivotspalte];
		spalten[pivotspalte] = temp;
	}

	private void changePivotSpalte() {
		for (int i = 0; i <= m; i++) {
			if (i != pivotzeile) {
				// Exchange step: pivot-column entries become -a/p, pivot-row entries a/p, and
				// every other entry a - (row value * column value)/p, all from the old values.
				array[i][pivotspalte] = array[i][pivotspalte] / pivotwert * -1;
			}
		}
	}

	private void changePivotZeile() {
		for (int i = 0; i <= q; i++) {
			if (i != pivotspalte) {
				array[pivotzeile][i] = array[pivotzeile][i] / pivotwert;
			}
		}
	}

	private void changeAll() {
		for (int i = 0; i <= m; i++) {
			for (int e = 0; e <= q; e++) {
				if (i != pivotzeile && e != pivotspalte) {
					array[i][e] = oldarray[i][e] - (oldarray[pivotzeile][e] * oldarray[i][pivotspalte]) / pivotwert;
				}
			}
		}
	}

	public void printArray() {
		for (int i = 0; i < m + 1; i++) {
			for (int e = 0; e < q + 1; e++) {
				System.out.print(array[i][e] + " ");
			}
			System.out.println();
		}
	}

	private Double[][] create2dArray(Double[] neu) {
		// Child layout: this node's original m constraints, then the new restriction, then the
		// original objective row, giving m+1 constraints.
		Double[][] ar = new Double[m + 2][q + 1];
		for (int i = 0; i < m; i++) {
			for (int e = 0; e < q + 1; e++) {
				ar[i][e] = initArray[i][e];
			}
		}
		for (int i = 0; i < q + 1; i++) {
			ar[m][i] = neu[i];
		}
		for (int i = 0; i < q + 1; i++) {
			ar[m + 1][i] = initArray[m][i];
		}
		return ar;
	}

	// erstellt eine neue Restriktion als Array
	private Double[] neuesArray(int index, double restriktionsWert, int flag) {
		// Flag 0 builds x_index ≤ value, any other flag -x_index ≤ -value; all other coefficients
		// are 0.
		Double[] neueRestriktion = new Double[q + 1];
		for (int i = 0; i < neueRestriktion.length; i++) {
			if (i == index) {
				// setze an die Stelle index
				if (flag == 0) {
					neueRestriktion[i] = 1.;
				} else {
					neueRestriktion[i] = -1.;
				}
			} else if (i != index && i != q) {
				neueRestriktion[i] = 0.;
			} else if (flag == 0) {
				neueRestriktion[i] = restriktionsWert;
			} else {
				neueRestriktion[i] = restriktionsWert * -1;
			}
		}
		return neueRestriktion;
	}

	// findet die Stelle, an welcher die Variable einen Gleitkommawert hat
	private int getIndexOfDecimal() {
		// Returns the first integer-flagged variable further than 1e-6 from an integer, compared
		// as float, e.g. 2.4 at index 1 gives 1; Integer.MAX_VALUE means none was found.
		for (int i = 0; i < loesung.length - 1; i++) {
			if (bAndB.getFlagInteger()[i]) {
				boolean temp = Math.abs(Math.round(loesung[i]) - loesung[i].floatValue()) > TOLERANZ;
				if (temp) {
					return i;
				}
			}
		}
		return Integer.MAX_VALUE;
	}

	// prueft ob die Werte der Variablenbelegung alle ganzzahlig sind
	private boolean werteZulaessig() {
		// Only flagged variables are checked, and the last entry, the objective value, is skipped.
		for (int i = 0; i < loesung.length - 1; i++) {
			if (bAndB.getFlagInteger()[i]) {
				boolean temp = Math.abs(Math.round(loesung[i]) - loesung[i].floatValue()) < TOLERANZ;
				if (temp == false) {
					return false;
				}
			}
		}
		return true;
	}

	public void printStepSolution() {
		ArrayList<Integer> orte = new ArrayList<Integer>();
		for (int i = 0; i < q + m; i++) {
			String temp = spalten[i];
			char charAt = temp.charAt(0);
			if (charAt == 'x') {
				orte.add(i);
			}
		}
		for (Integer e : orte) {
			if (e < q) {
				System.out.println(spalten[e] + ": " + 0);
			} else {
				System.out.println(spalten[e] + ": " + array[e - q][q]);
			}
		}
		System.out.println("Zielfunktionswert: " + array[m][q]);

		if (loesbar == false) {
			System.out.println("P hat keine optimle L\u00f6sung");
		}
	}

	public void printAll() {
		// Prints a header of column names, then each constraint row led by its basic variable's
		// name, then the objective row.
		for (int i = 0; i < m + 2; i++) {
			for (int e = 0; e < q + 2; e++) {
				if (i == 0) {
					if (e == 0 || e > q) {
						System.out.print("-   ");
					} else {
						System.out.print(spalten[e - 1] + " ");
					}
				}
				if (i > 0 && i < m + 1) {
					if (e == 0) {
						System.out.print(spalten[q - 1 + i] + " ");
					} else {
						System.out.print(array[i - 1][e - 1] + " ");
					}
				}
				if (i == m + 1) {
					if (e == 0 || e > q + 1) {
						System.out.print("-   ");
					} else {
						System.out.print(array[i - 1][e - 1] + " ");
					}
				}
			}
			System.out.println();
		}
	}

	public int getNummer() {
		return nummer;
	}

	public void setNummer(int nummer) {
		this.nummer = nummer;
	}

	public int getQ() {
		return q;
	}

	public BranchAndBound getbAndB() {
		return this.bAndB;
	}

	public void setbAndB(BranchAndBound bAndB) {
		this.bAndB = bAndB;
	}

	public Double[] getLoesung() {
		return loesung;
	}

	public Double[] getLoesungMitArt() {
		return loesungMitArt;
	}

}
