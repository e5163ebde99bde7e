/*
 * Turns each tab-separated toplist line into one row of layout toplist_element, filling the rank,
 * name and IQ views; a recycled row is refilled instead of being inflated again.
 */
package de.tormelor.ufaso_zahlenspiel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each line of the highscore server's toplist (rank, name, IQ, separated by tabs) in
 * layout toplist_element.
 */
public class ToplistAdapter extends ArrayAdapter<String> {

	public ToplistAdapter(Context context, int resource, List<String> zeilen) {
		super(context, resource, zeilen);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View zeile = convertView;
		if (zeile == null) {
			zeile = LayoutInflater.from(getContext()).inflate(R.layout.toplist_element, parent, false);
		}
		// With limit 3 any further tab stays in the last field; felder[1] and felder[2] are read,
		// so a line needs at least two tabs.
		String[] felder = getItem(position).split("\t", 3);
		((TextView) zeile.findViewById(R.id.platz)).setText(felder[0]);
		((TextView) zeile.findViewById(R.id.name_)).setText(felder[1]);
		((TextView) zeile.findViewById(R.id.punkte)).setText(felder[2]);
		return zeile;
	}
}
