/*
 * Runs a branch-and-bound search for integer solutions of a linear program. The root tableau and
 * every child it creates share one instance, which holds the open nodes, the best objective value
 * so far and the list of best solutions. solve() takes nodes last-in-first-out, so the search goes
 * depth-first. Each node solves itself and then either records its solution or pushes two
 * children, and the collected solutions are post-processed at the end.
 */
package de.bb.labor;

import java.util.ArrayList;
import java.util.Arrays;

public class BranchAndBound {

	private ArrayList<Tableau> queue;
	private Tableau root;
	/**
	 * Starts at -Double.MAX_VALUE so the first integer-valued node with a finite objective value
	 * becomes the best one.
	 */
	private Double untereSchranke;
	private Double[] gesamtloesung;
	private ArrayList<Double[]> loesungsListe;

	private boolean solved = false;

	private boolean[] flagInteger;

	private boolean max;

	public BranchAndBound(Tableau tableau, boolean max) {
		this.flagInteger = new boolean[tableau.getQ()];
		// initialisiere flagInteger mit true, da alle Loesungsvariablen ganzzahlig
		// sind
		Arrays.fill(flagInteger, true);
		tableau.setbAndB(this);
		tableau.setNummer(0);
		this.root = tableau;
		this.max = max;

		this.queue = new ArrayList<Tableau>();
		queue.add(tableau);

		// Holds one value per variable with the objective value last; it stays all NaN if no node
		// yields an integer solution.
		this.gesamtloesung = new Double[root.getQ() + 1];
		Arrays.fill(gesamtloesung, Double.NaN);

		this.untereSchranke = -Double.MAX_VALUE;

		this.loesungsListe = new ArrayList<Double[]>();
	}

	public BranchAndBound(Tableau tableau, boolean max, boolean[] flagInteger) {
		this(tableau, max);
		// Replaces the all-true array filled by the delegated constructor; entry i decides whether
		// variable i must be integral.
		this.flagInteger = flagInteger;
	}

	public ArrayList<Double[]> solve() {
		// Repeated calls return the same list without searching again.
		if (!solved) {
			while (!queue.isEmpty()) {
				// ziehe das zuletzt hinzugefuegte Tableau
				Tableau temp = queue.remove(queue.size() - 1);
				temp.loeseAllgemein();
				temp.auslotung();
			}
			// The best solution is kept only in gesamtloesung during the search and joins the list
			// here, after any equal-valued ones that auslotung added.
			loesungsListe.add(gesamtloesung);
			if (max == false) {
				minAnpassung();
			}
			manipulateErrors();
			solved = true;
		}
		return loesungsListe;
	}

	// passt die Loesungen an wenn es ein Minimierungsproblem war
	// es wird lediglich der Zielfunktionswert mit -1 multipliziert
	private void minAnpassung() {
		for (int i = 0; i < loesungsListe.size(); i++) {
			Double[] temp = loesungsListe.get(i);
			temp[temp.length - 1] *= -1;
		}
	}

	private void manipulateErrors() {
		for (int i = 0; i < loesungsListe.size(); i++) {
			Double[] temp = loesungsListe.get(i);
			for (int e = 0; e < temp.length - 1; e++) {
				// NaN entries are skipped, and the last entry, the objective value, is never
				// rounded.
				if (flagInteger[e] == true && !temp[e].isNaN()) {
					temp[e] = (double) Math.round(temp[e]);
				}
			}
		}
	}

	public void printLoesung() {
		for (int i = 0; i < loesungsListe.size(); i++) {
			System.out.println(Arrays.toString(loesungsListe.get(i)));
		}
	}

	// returned die aktuelle untere Schranke
	public Double getUntereSchranke() {
		return untereSchranke;
	}

	// setzt die untere Schranke auf einen bestimmten Wert
	public void setUntereSchranke(Double untereSchranke) {
		this.untereSchranke = untereSchranke;
	}

	public ArrayList<Double[]> getLoesungsListe() {
		return loesungsListe;
	}

	public Double[] getGesamtloesung() {
		return gesamtloesung;
	}

	public void setGesamtloesung(Double[] gesamtloesung) {
		this.gesamtloesung = gesamtloesung;
	}

	public boolean[] getFlagInteger() {
		return flagInteger;
	}

	public void setFlagInteger(boolean[] flagInteger) {
		this.flagInteger = flagInteger;
	}

	public ArrayList<Tableau> getQueue() {
		return queue;
	}

}
