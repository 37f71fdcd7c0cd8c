/*
 * Drives the app the way a user would under Robolectric: each test starts the launcher activity
 * through StartApp.launch, then works the task screen with the helpers below. They press buttons
 * by their position in the button row, turn squares into touch points on TaskView and let the main
 * looper run, so the reply to a move has landed before anything is checked. Outcomes are read from
 * the activity's views, from TaskView's fields and from the task table through dbHelper.
 * Preferences are written with setPref before a launch or before a pause and resume, the points
 * after which the tests expect them to apply.
 */
package kz.selrerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import kz.selrerex.engine.Board;
import kz.selrerex.engine.Util;
import kz.selrerex.tc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the app, driven as a user does from the launcher start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

	/**
	 * The position of task 0, kept so the Repeat test can check that the board returns to it after
	 * a move and its reply.
	 */
	static final String TASK0_FEN = "r2qkb1r/pp2nppp/3p4/2pNN1B1/2BnP3/3P4/PPP2PPP/R2bK2R w KQkq - 1 0";

	/**
	 * Buttons are found as children of the row holding btnFinal, so the tests depend on its order:
	 * index 0 is Next and index 1 is Repeat.
	 */
	static Button button(TaskActivity a, int i) {
		return (Button) ((ViewGroup) a.btnFinal.getParent()).getChildAt(i);
	}

	/** Loads task n through the Repeat button. */
	static void load(TaskActivity a, int n) {
		// Repeat restarts the task whose number curTask holds, so setting the number first lets it
		// load any task; the tests then read that task's row in column() by the same number as id.
		a.curTask.number = n;
		button(a, 1).performClick();
	}

	static void tap(TaskActivity a, int sq) {
		TaskView v = a.tView;
		// With rotation the file is the column and rank 8 is row 0; without it both are mirrored.
		// For e2 (12) that is column 4, row 6 with rotation and column 3, row 1 without.
		int col = v.rotation ? sq % 8 : 7 - sq % 8, row = v.rotation ? 7 - sq / 8 : sq / 8;
		// A single ACTION_DOWN at the cell's centre, v.w being the cell size, is the whole tap; no
		// up event is sent.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, col * v.w + v.w / 2, row * v.w + v.w / 2, 0));
	}

	/** Taps the two squares of a move such as "e2e4" and waits for the reply. */
	static void play(TaskActivity a, String move) {
		tap(a, Util.s2bit(move.substring(0, 2)));
		tap(a, Util.s2bit(move.substring(2, 4)));
		// A second of looper time runs whatever the move posted, such as the reply, so the
		// assertions after play see the board with it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Picks a piece in the promotion dialog and presses OK. */
	static void choose(TaskActivity a, int item) {
		// item is the list index in the promotion dialog; in the tests item 3 puts a knight on the
		// square and item 0 counts as a wrong move.
		shadowOf(a.dlgPromotion).clickOnItem(item);
		a.dlgPromotion.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static int column(TaskActivity a, int n, String column) {
		// The column name is placed in the SQL text while the id is bound as an argument.
		Cursor c = a.dbHelper.getReadableDatabase().rawQuery("select " + column + " from task where id = ?", new String[] { "" + n });
		c.moveToFirst();
		return c.getInt(0);
	}

	static void setPref(String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit();
		// Boolean values are stored as booleans and all others as strings, the form the list
		// preferences such as tasks_list take.
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value); else e.putString(key, (String) value);
		// commit writes at once, so a launch or resume right after it sees the value.
		e.commit();
	}

	@Test
	public void startFillsTheDatabaseOnceAndShowsATask() throws Exception {
		TaskActivity a = StartApp.launch();
		// The first launch loads all 200 tasks of the book and marks the one it shows.
		assertEquals(200, a.dbHelper.getCount());
		assertEquals(1, a.dbHelper.getCountShown());
		assertTrue(a.statusText.getText().toString().matches("(Mate in [23]|Win material) (White|Black) to move"));
		assertEquals("" + a.tView.task.level, a.levelText.getText().toString());
		assertEquals(a.tView.task.aim, a.aimText.getText().toString());
		assertFalse(a.infoText.getText().toString().isEmpty());
		// The board starts from the shown task's FEN, compared square by square through Board.pos.
		assertArrayEquals(new Board(a.tView.task.fen).pos, a.tView.curBoard.pos);

		a.dbHelper.updateSolved(a.tView.task);
		// A second launch keeps the table: the solved mark is still there, so it was not filled
		// again, and the newly shown task brings the shown count to 2.
		TaskActivity again = StartApp.launch();
		assertEquals(1, again.dbHelper.getCountSolved());
		assertEquals(2, again.dbHelper.getCountShown());
	}

	@Test
	public void solvingPlaysTheRepliesAndMarksTheTask() throws Exception {
		TaskActivity a = StartApp.launch();
		load(a, 0);
		// Task 0's line is d5f6, the reply g7f6, then c4f7; after the first move the reply has put
		// a black pawn, code 9, on f6.
		play(a, "d5f6");
		assertEquals(9, a.tView.curBoard.pos[Util.s2bit("f6")]);
		assertEquals("1. d5f6 g7f6 ", a.movesText.getText().toString());
		play(a, "c4f7");
		AlertDialog solved = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(solved.isShowing());
		// Task 0 is level 2 and was solved without errors or hints, so both points are kept.
		assertEquals("Solved! Points: 2 of 2", shadowOf(solved).getTitle().toString());
		assertEquals(1, column(a, 0, "solved"));
		assertEquals(2, column(a, 0, "points"));
		assertFalse(a.btnHint.isEnabled());
	}

	@Test
	public void wrongMovesAndEmptyTapsAreHandled() throws Exception {
		TaskActivity a = StartApp.launch();
		load(a, 0);
		// a3 is empty, so this pair of taps plays nothing: no toast and no error.
		play(a, "a3a4");
		assertEquals(0, ShadowToast.shownToastCount());
		play(a, "a2a3");
		play(a, "a2a4");
		// a2a3 and a2a4 are legal but not the line's move, so each shows a toast and counts an
		// error; the two errors bring the points from 2 to 1, and the pawn is put back on a2.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(2, column(a, 0, "errors"));
		assertEquals(1, a.tView.task.points);
		assertEquals(1, a.tView.curBoard.pos[Util.s2bit("a2")]);
		// when the first move gets no reply, a wrong first move still leaves it to be played
		a.dbHelper.getWritableDatabase().execSQL("update task set oddity = 1 where id = 0");
		load(a, 0);
		play(a, "a2a3");
		play(a, "d5f6");
		// f6 holds the white knight, code 2, because no reply replaced it this time.
		assertEquals(2, a.tView.curBoard.pos[Util.s2bit("f6")]);
	}

	@Test
	public void promotionIsCheckedWithTheChosenPiece() throws Exception {
		TaskActivity a = StartApp.launch();
		load(a, 1);
		// Task 1 starts with b5d5, answered by b7a6; the promotion c7b8 comes next.
		play(a, "b5d5");
		play(a, "c7b8");
		assertTrue(a.dlgPromotion.isShowing());
		// The wrong piece counts as an error and leaves c7b8 to be played again.
		choose(a, 0);
		assertEquals(1, column(a, 1, "errors"));
		play(a, "c7b8");
		choose(a, 3);
		// The knight, code 2, is the line's piece, so the task is solved.
		assertEquals(2, a.tView.curBoard.pos[Util.s2bit("b8")]);
		assertEquals(1, column(a, 1, "solved"));
	}

	@Test
	public void theEngineRepliesOnceTheLineIsUsedUp() throws Exception {
		TaskActivity a = StartApp.launch();
		// a game puzzle of the book: black wins the bishop and the game goes on
		load(a, 198);
		play(a, "f3b3");
		// d5c4 is the user's second move and ends the line, so the task is solved.
		play(a, "d5c4");
		assertTrue(a.tView.task.solved);
		// a2a1 lies past the line, so the Searcher replies, and a black queen, code 13, lands on
		// a4.
		play(a, "a2a1");
		assertEquals(13, a.tView.curBoard.pos[Util.s2bit("a4")]);
		// With white first, the fifth move is white's third and is numbered 3; 0-1 is what
		// Util.rslt gives when white, to move, is mated.
		assertTrue(a.movesText.getText().toString().endsWith("3. a2a1 c4a4 0-1"));
	}

	@Test
	public void nextPicksByTheFilterAndMarksShown() throws Exception {
		TaskActivity a = StartApp.launch();
		// SQL gives 1 for a true comparison, so every task but 5 is marked shown.
		a.dbHelper.getWritableDatabase().execSQL("update task set shown = (id <> 5)");
		// Filter 1 picks among unshown tasks, which leaves only task 5.
		setPref("tasks_list", "1");
		button(a, 0).performClick();
		assertEquals(5, a.tView.task.number);
		// Next marks task 5 shown too, so all 200 now are.
		assertEquals(200, a.dbHelper.getCountShown());
		assertArrayEquals(new Board(a.tView.task.fen).pos, a.tView.curBoard.pos);
	}

	@Test
	public void tasksArePickedByEachFilter() throws Exception {
		DbHelper db = StartApp.launch().dbHelper;
		// Only task 9 is unsolved and only task 7 has errors, so filter 2 must pick 9 and filter 3
		// must pick 7.
		db.getWritableDatabase().execSQL("update task set shown = 1, solved = (id <> 9), errors = 2 * (id = 7)");
		assertEquals(9, db.getTask("2").number);
		assertEquals(7, db.getTask("3").number);
		// no task is left unshown, so the pick falls back to any task
		assertNotNull(db.getTask("1"));
	}

	@Test
	public void repeatStartsTheTaskAgain() throws Exception {
		TaskActivity a = StartApp.launch();
		load(a, 0);
		play(a, "d5f6");
		button(a, 1).performClick();
		// Repeat puts index back to 0 and the board back to the task's FEN; d5f6 with its reply
		// brings index to 2 again.
		assertEquals(0, a.tView.task.index);
		assertArrayEquals(new Board(TASK0_FEN).pos, a.tView.curBoard.pos);
		play(a, "d5f6");
		assertEquals(2, a.tView.task.index);
	}

	@Test
	public void hintsMarkTheNextMoveAndShowTheFinalPosition() throws Exception {
		TaskActivity a = StartApp.launch();
		// With hints_checkbox unset, both hint buttons start disabled.
		assertFalse(a.btnHint.isEnabled());
		assertFalse(a.btnFinal.isEnabled());
		setPref("hints_checkbox", true);
		a = StartApp.launch();
		load(a, 0);
		a.btnHint.performClick();
		// (3, 3) is the cell of d5, the from square of the first move, under the column and row
		// mapping tap uses with rotation.
		assertEquals(new android.graphics.Point(3, 3), a.tView.to);
		assertEquals(1, column(a, 0, "hints"));

		a.btnFinal.performClick();
		// Final shows board_f, the position at the end of the line, where f7 holds the white
		// bishop, code 3, from c4f7.
		assertSame(a.tView.board_f, a.tView.curBoard);
		assertEquals("<<", a.btnFinal.getText().toString());
		assertEquals(3, a.tView.curBoard.pos[Util.s2bit("f7")]);
		play(a, "d5f6");
		// A move made on the final board is not played into the task: index stays 0 and it counts
		// as a second hint.
		assertEquals(2, column(a, 0, "hints"));
		assertEquals(0, a.tView.task.index);
		a.btnFinal.performClick();
		// Pressing Final again returns to the live board and restores the label.
		assertSame(a.tView.board, a.tView.curBoard);
		assertEquals("? >>", a.btnFinal.getText().toString());
	}

	@Test
	public void settingsApplyOnReturn() throws Exception {
		org.robolectric.android.controller.ActivityController<TaskActivity> c = Robolectric.buildActivity(TaskActivity.class).setup();
		TaskActivity a = c.get();
		// Menu item 0 opens the settings, whose screen holds piecesize_list.
		shadowOf(a).clickMenuItem(0);
		Intent i = shadowOf(a).getNextStartedActivity();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
		assertNotNull(s.findPreference("piecesize_list"));
		setPref("boardstyle_list", "3");
		setPref("piecesize_list", "6");
		setPref("rotate_checkbox", true);
		// After pause and resume, TaskView carries the new board style and piece size.
		c.pause().resume();
		assertEquals("3", a.tView.boardStyle);
		assertEquals("6", a.tView.pieceSize);
		// Next brings the one task left unshown, a game puzzle with black to move
		a.dbHelper.getWritableDatabase().execSQL("update task set shown = (id <> 185)");
		setPref("tasks_list", "1");
		button(a, 0).performClick();
		// Even with rotate_checkbox set, this task, with black to move, is drawn with rotation
		// false.
		assertFalse(a.tView.rotation);
		assertEquals("Win material Black to move", a.statusText.getText().toString());
		play(a, "b6c5");
		play(a, "g7a1");
		// The reply d4c5 comes between the two moves, and g7a1 puts a black bishop, code 11, on
		// a1; with black first, the text opens with "1. ... ".
		assertEquals(11, a.tView.curBoard.pos[Util.s2bit("a1")]);
		assertTrue(a.tView.task.solved);
		assertTrue(a.movesText.getText().toString().startsWith("1. ... b6c5 2. d4c5 g7a1"));
	}

	@Test
	public void resultsShowTheCountsAndClear() throws Exception {
		TaskActivity a = StartApp.launch();
		// Four rows are shown and two of them solved, each of the four with 1 point, 2 hints and 1
		// error.
		a.dbHelper.getWritableDatabase().execSQL("update task set shown = (id < 4), solved = (id < 2), points = (id < 4), hints = 2 * (id < 4), errors = (id < 4)");
		shadowOf(a).clickMenuItem(1);
		Results r = Robolectric.buildActivity(Results.class, shadowOf(a).getNextStartedActivity()).setup().get();
		String[] expected = { "4", "2", "2", "50", "50", "8", "4" };
		int[] ids = { R.id.textView2, R.id.textView4, R.id.textView6, R.id.textView14, R.id.textView16, R.id.textView8, R.id.textView10 };
		// textView2 shows the 4 shown, textView4 the 2 solved, textView8 the 8 hints and
		// textView10 the 4 errors; 2 solved of 4 gives 50.
		for (int k = 0; k < ids.length; k++)
			assertEquals(expected[k], ((TextView) r.findViewById(ids[k])).getText().toString());
		// Clear brings the counts back to zero.
		r.findViewById(R.id.buttonClear).performClick();
		assertEquals("0", ((TextView) r.findViewById(R.id.textView2)).getText().toString());
		assertEquals("0", ((TextView) r.findViewById(R.id.textView10)).getText().toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theListShowsEveryTask() throws Exception {
		TaskActivity a = StartApp.launch();
		shadowOf(a).clickMenuItem(2);
		ListActivity l = Robolectric.buildActivity(ListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView v = l.getListView();
		// One row for each of the 200 tasks.
		assertEquals(200, v.getAdapter().getCount());
		Map<String, Object> row = (Map<String, Object>) v.getAdapter().getItem(0);
		assertEquals("1", row.get("image"));
		assertEquals("Henry Buckle - NN, London 1840", row.get("text"));
		// Row 0 is task 0: image holds its number counted from 1, text its info, and checked reads
		// shown 0, solved 0 and 0 points of level 2.
		assertEquals("0 0  0/2", row.get("checked"));
	}

	@Test
	public void theBoardIsDrawnInBothOrientations() throws Exception {
		TaskActivity a = StartApp.launch();
		load(a, 0);
		play(a, "d5f6");
		TaskView v = a.tView;
		// Style 2 sets the square colours checked below; pixel (1, 1) lies in the top-left cell
		// and (w + 1, 1) in the cell beside it.
		v.boardStyle = "2";
		Bitmap bm = Bitmap.createBitmap(v.w * 8, v.w * 8, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		assertEquals(0xFFEEEED2, bm.getPixel(1, 1));
		assertEquals(0xFF769656, bm.getPixel(v.w + 1, 1));
		// a1 holds a white rook: light fill in the centre, bottom left; the black rook on a8 is dark.
		assertEquals(0xFFFAFAF0, bm.getPixel(v.w / 2, v.w * 15 / 2));
		assertEquals(0xFF191919, bm.getPixel(v.w / 2, v.w / 2));
		// the reply g7f6: a red frame on f6 and a yellow arrow from g7
		assertEquals(0xFFFF0000, bm.getPixel(v.w * 11 / 2, v.w * 2 + 1));
		// The mask keeps only the upper bits of red and green and some of blue, so the arrow's
		// shading may vary below them.
		assertEquals(0xFFF0F000, bm.getPixel(v.w * 6, v.w * 2) & 0xFFF0F0C0);
		// Without rotation the board is mirrored, and a1's rook is drawn at the top right.
		v.rotation = false;
		v.draw(new Canvas(bm));
		assertEquals(0xFFFAFAF0, bm.getPixel(v.w * 15 / 2, v.w / 2));
		// the reply b7a6 goes elsewhere than the move b5d5, and the first draw marks it
		load(a, 1);
		play(a, "b5d5");
		v.draw(new Canvas(bm));
		assertEquals(0xFFFF0000, bm.getPixel(v.w / 2, v.w * 2 + 1));
	}
}
