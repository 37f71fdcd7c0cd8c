package kz.selrerex.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * A list of tasks, read from the task book: one task a line, its fields separated by tabs in the
 * order srcNumber, fen, line, level, quest, aim, typ, oddity, source, info.
 */
public class Book {
	public ArrayList<Task> tasks = new ArrayList<Task>();

	public void loadTaskFromStrings(InputStream in) {
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = r.readLine()) != null) {
				String[] f = line.split("\t");
				Task t = new Task();
				t.number = tasks.size();
				t.srcNumber = f[0];
				t.fen = f[1];
				t.userMoves = f[2].split(" ");
				t.level = Integer.parseInt(f[3]);
				t.quest = f[4];
				t.aim = f[5];
				t.typ = f[6];
				t.oddity = Integer.parseInt(f[7]);
				t.source = f[8];
				t.info = f[9];
				tasks.add(t);
			}
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
