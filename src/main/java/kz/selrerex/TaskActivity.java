/*
 * Runs a portrait screen for solving chess tasks, with the board view on top, a black strip for
 * status, level and aim, and below it the move list, task info and a row of buttons. onCreate
 * reads counters and settings from the default SharedPreferences, builds the views, fills the
 * database from the raw task book in prepareTasks, and then loads a task; onResume rereads the
 * display, hint and rotation settings. TaskView.playMove checks each user move and posts the
 * shared MyTimerTask through myHandler. That task advances the task index and plays either the
 * next scripted reply or an engine answer; on the last expected move it marks the task solved,
 * updates the saved counters and shows the solved dialog.
 */
package kz.selrerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.TimerTask;

import kz.selrerex.engine.Book;
import kz.selrerex.engine.Searcher;
import kz.selrerex.engine.Task;
import kz.selrerex.engine.Util;
import kz.selrerex.tc.R;

public class TaskActivity extends Activity {

	/**
	 * Built at the end of onCreate from the wrong-move layout; TaskView.playMove shows it whenever
	 * a move differs from the expected one.
	 */
	public Toast toast;
	/**
	 * Shown by TaskView.onTouchEvent for a promotion move; its OK button sets the promotion piece
	 * and plays the move.
	 */
	public AlertDialog dlgPromotion;

	public TextView statusText, levelText, aimText, movesText, infoText;
	public int height;
	private Menu mainMenu;
	public int width;

	public DbHelper dbHelper;

	SharedPreferences sharedPref;
	/**
	 * Read in onCreate and read again in onResume, so changes made in SettingsActivity apply on
	 * return.
	 */
	Boolean rotate_checkbox, hints_checkbox;
	/**
	 * Kept in preferences as strings and parsed with Integer.parseInt, so a stored value that is
	 * not a number makes onCreate throw.
	 */
	Integer pointCount, pointAllCount, taskCount, taskAllCount;
	String show_list, boardStyle, pieceSize;

	/**
	 * After newTask or repeatTask this is the same object as tView.task, because showTask returns
	 * that field.
	 */
	Task curTask;

	AlertDialog alertSolved;
	/**
	 * Reused by MyTimerTask, which sets a formatted title and creates a new alertSolved on each
	 * solve; the first dialog built here has the raw problem_solved title.
	 */
	AlertDialog.Builder builder;
	Button btnFinal, btnHint;
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private AdView adView;
	public TaskView tView;

	@Override
	protected void onResume() {
		super.onResume();
		// Board style and piece size are read again here because they may have changed in settings
		// while this screen was paused.
		boardStyle = sharedPref.getString("boardstyle_list", "1");
		tView.boardStyle = boardStyle;
		tView.pieceSize = sharedPref.getString("piecesize_list", "12");

		Log.d("===========--->", "boardstyle=" + boardStyle);

		Log.d("--->", "onResume");
		// Clears the touch origin and any pending move, so a selection made before the pause is
		// not carried over.
		tView.from.x = -1;
		tView.move = null;
		hints_checkbox = sharedPref.getBoolean("hints_checkbox", false);
		rotate_checkbox = sharedPref.getBoolean("rotate_checkbox", false);
		errorsCount = dbHelper.getCountErrors();
		setEnabledHints();
		tView.invalidate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new DbHelper(TaskActivity.this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		hints_checkbox = sharedPref.getBoolean("hints_checkbox", false);
		rotate_checkbox = sharedPref.getBoolean("rotate_checkbox", false);

		show_list = sharedPref.getString("tasks_list", "0");

		boardStyle = sharedPref.getString("boardstyle_list", "1");
		pieceSize = sharedPref.getString("piecesize_list", "12");

		Log.d("", "show_list " + show_list);
		// Each counter defaults to "0" when it has never been saved.
		taskAllCount = Integer.parseInt(sharedPref.getString("taskAllCount",
				"0"));
		pointAllCount = Integer.parseInt(sharedPref.getString("pointAllCount",
				"0"));
		taskCount = Integer
				.parseInt(sharedPref.getString("taskCount", "0"));
		pointCount = Integer
				.parseInt(sharedPref.getString("pointCount", "0"));
		builder = new AlertDialog.Builder(TaskActivity.this);
		builder.setTitle(getResources().getString(
				R.string.problem_solved)).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alertSolved = builder.create();

		Display display = getWindowManager().getDefaultDisplay();

		Point size = new Point();
		// The size is in pixels; the layout below sizes the board from the width and splits the
		// rest of the height.
		display.getSize(size);

		width = size.x;
		height = size.y;

		LinearLayout lLayout = new LinearLayout(this);

		lLayout.setOrientation(LinearLayout.VERTICAL);
		lLayout.setBackgroundColor(Color.DKGRAY);

		tView = new TaskView(this);
		tView.boardStyle = boardStyle;
		tView.pieceSize = pieceSize;
		tView.setId(R.id.tViewId);
		// The board is as wide as the screen and one pixel taller, so on a 1080-wide screen it is
		// 1080 by 1081.
		tView.setLayoutParams(new LayoutParams(size.x, size.x + 1));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The root layout is set here and set again once its children are added further down.
		setContentView(lLayout, lp);

		LinearLayout txtLayout = new LinearLayout(this);
		txtLayout.setVerticalGravity(Gravity.CENTER_HORIZONTAL);
		txtLayout.setOrientation(LinearLayout.VERTICAL);
		txtLayout.setWeightSum(4f);
		// The space left below the board is split into sevenths. On a 1080x1920 screen h is 120,
		// so the strip is 150 high and levelText is 160 high.
		int h = (size.y - size.x) / 7;

		LinearLayout blackLayout = new LinearLayout(this);
		blackLayout.setOrientation(LinearLayout.HORIZONTAL);
		blackLayout.setBackgroundColor(Color.BLACK);
		blackLayout.setLayoutParams(new LinearLayout.LayoutParams(800, h * 5
				/ 4));
		blackLayout.setPadding(0, 0, 0, 0);

		// statusText, levelText, aimText, movesText and infoText must be created before
		// prepareTasks, because showTask writes to them.
		statusText = new TextView(this);
		statusText.setId(R.id.txt1Id);
		// The status text takes two thirds of the width, for example 720 of 1080.
		statusText.setWidth(size.x * 2 / 3);
		statusText.setTextColor(Color.WHITE);
		statusText.setBackgroundColor(Color.BLACK);
		statusText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		statusText.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		blackLayout.addView(statusText);

		levelText = new TextView(this);
		levelText.setText("3 p");
		levelText.setId(R.id.txt2Id);

		levelText.setWidth(size.x / 18);
		levelText.setTextColor(Color.WHITE);
		levelText.setBackgroundColor(Color.GRAY);
		levelText.setLayoutParams(new LinearLayout.LayoutParams(80, h * 4 / 3));
		levelText.setGravity(Gravity.CENTER);
		blackLayout.addView(levelText);

		aimText = new TextView(this);
		aimText.setText("+-");
		aimText.setId(R.id.txt3Id);
		aimText.setWidth(size.x / 10);
		aimText.setTextColor(Color.WHITE);
		aimText.setBackgroundColor(Color.BLACK);
		aimText.setTextSize(22f);
		aimText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		blackLayout.addView(aimText);

		movesText = new TextView(this);
		movesText.setId(R.id.text2Id);
		movesText.setTextColor(Color.WHITE);
		txtLayout.addView(movesText);
		infoText = new TextView(this);
		infoText.setId(R.id.text3Id);
		infoText.setTextColor(Color.CYAN);
		txtLayout.addView(infoText);

		LinearLayout btnLayout = new LinearLayout(this);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

		Button btnNext = new Button(this);
		btnNext.setText(getResources().getString(R.string.next));
		// The four button widths add up to the screen width: on 1080 pixels, Next 360, Repeat 270,
		// Hint 180 and the final-position button 270.
		btnNext.setWidth(size.x / 4 + size.x / 12);

		btnNext.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				LoadNewTask();

			}
		});
		btnLayout.addView(btnNext);

		Button btnRepeat = new Button(this);
		btnRepeat.setText(getResources().getString(R.string.repeat));
		btnRepeat.setWidth(size.x / 4);

		btnRepeat.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				tView.from.x = -1;

				// The task is read again from the database by its number; repeatTask resets its
				// index and solved flag, so a solved task can be played again.
				int n = curTask.number;
				curTask = tView.repeatTask(n);
				setEnabledHints();

				// black to move: optionally show the board from black's side
				if (tView.task.side == 1 && rotate_checkbox) {
					tView.rotation = false;
				} else {
					tView.rotation = true;
				}
				tView.postInvalidate();
				// Showing board again replaces any final position that the final-position button
				// put on screen.
				tView.curBoard = tView.board;
			}
		});
		btnLayout.addView(btnRepeat);

		// btnHint and btnFinal are fields because setEnabledHints toggles them. That runs inside
		// LoadNewTask, so both buttons must be built before it.
		btnHint = new Button(this);
		btnHint.setText("?");
		btnHint.setWidth(size.x / 4 - size.x / 12);
		btnHint.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hint returns the start square of the next expected move, or null when none is
				// left; each press is counted and saved.
				tView.to = tView.hint();
				tView.postInvalidate();
				tView.task.hints++;
				dbHelper.updateHints(tView.task);
			}
		});
		btnLayout.addView(btnHint);

		btnFinal = new Button(this);
		btnFinal.setText("? >>");
		btnFinal.setWidth(size.x / 4);
		btnFinal.setId(R.id.btn4Id);
		btnFinal.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn = findViewById(R.id.btn4Id);
				// The label tracks the mode. The first press shows board_f, the position after all
				// expected moves, and sets STATUS_HINT, so onTouchEvent ignores taps; the second
				// press restores the playing board. Only the first press counts as a hint.
				if (btn.getText().equals("? >>")) {
					tView.curBoard = tView.board_f;

					tView.task.hints++;
					dbHelper.updateHints(tView.task);
					tView.status = TaskView.STATUS_HINT;
					btn.setText("<<");
				} else {
					tView.curBoard = tView.board;
					tView.status = TaskView.STATUS_GAME;
					btn.setText("? >>");
				}
				// Dropping the pending move keeps its highlight from being drawn over the other
				// board.
				tView.move = null;
				tView.postInvalidate();
			}
		});
		btnLayout.addView(btnFinal);

		txtLayout.addView(btnLayout);

		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);

		new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();

		lLayout.addView(tView);
		lLayout.addView(blackLayout);
		lLayout.addView(txtLayout);
		setContentView(lLayout);

		// With false, the defaults from pref_general are only written if they have never been
		// applied before.
		PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				TaskActivity.this);
		builder.setTitle(getResources().getString(R.string.promotion))
				.setCancelable(false)
				.setSingleChoiceItems(ChessView.mPieces, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								// tView.item holds the last list choice; it starts at 0, which
								// matches the entry checked first.
								tView.item = item;
							}
						})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						tView.status = TaskView.STATUS_GAME;
						// The list index is reversed: item 0 gives promo piece 5 and item 1 gives
						// 4. playMove(true) then checks the move and schedules the reply.
						tView.move.setPromoPiece(5 - tView.item);
						tView.playMove(true);
					}
				});
		dlgPromotion = builder.create();

		// prepareTasks fills the book and database and gives tView a first task; LoadNewTask then
		// loads the task shown, and only it adds to taskAllCount.
		prepareTasks();
		curTask = new Task();
		LoadNewTask();

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.my_toast,
				findViewById(R.id.custom_toast_layout_id));
		TextView text = layout.findViewById(R.id.text);
		text.setText(this.getResources().getString(R.string.wrong_move));
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 33f);
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
	} // onCreate

	/**
	 * Reads the list setting anew each time, lets the database pick a task, marks it as shown and
	 * saves the raised taskAllCount.
	 */
	private void LoadNewTask() {
		show_list = sharedPref.getString("tasks_list", "0");
		curTask = tView.newTask(show_list);

		// rotation false shows the board from black's side; it is used only when black moves and
		// the rotate setting is on.
		if (curTask.side == 1 && rotate_checkbox) {
			tView.rotation = false;
		} else {
			tView.rotation = true;
		}
		dbHelper.updateShown(tView.task);
		setEnabledHints();
		tView.postInvalidate();
		// Without this the view would keep drawing the previous task's board or its final
		// position.
		tView.curBoard = tView.board;
		taskAllCount++;
		sharedPref.edit().putString("taskAllCount", "" + taskAllCount).apply();
	}

	/**
	 * Both buttons are usable only while hints are allowed in settings and the current task is not
	 * solved; MyTimerTask calls this again once it marks the task solved.
	 */
	private void setEnabledHints() {
		btnHint.setEnabled(hints_checkbox && !tView.task.solved);
		btnFinal.setEnabled(hints_checkbox && !tView.task.solved);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		// Item ids 0, 1 and 2 are the ids onOptionsItemSelected switches on.
		m.add(0, 0, 0, getResources().getString(R.string.settings));
		mainMenu = m;
		mainMenu.findItem(0).setChecked(true);
		m.add(0, 1, 0, getResources().getString(R.string.title_activity_results));
		mainMenu = m;
		mainMenu.findItem(1).setChecked(true);
		m.add(0, 2, 0, getResources().getString(R.string.title_activity_list));
		mainMenu = m;
		mainMenu.findItem(1).setChecked(true);
		return true;
	}

	/**
	 * Ids 0, 1 and 2 open the settings, results and list screens; any other id goes to the
	 * superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		Intent i;
		Log.d("", "--" + item.getItemId());
		switch (item.getItemId()) {
		case 0:

			i = new Intent(getBaseContext(), SettingsActivity.class);
			i.putExtra("Settings", 1);
			startActivity(i);
			break;
		case 1:

			i = new Intent(getBaseContext(), Results.class);
			i.putExtra("Results", 1);
			startActivity(i);
			break;
		case 2:
			i = new Intent(getBaseContext(), ListActivity.class);
			i.putExtra("List", 1);
			startActivity(i);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	Integer errorsCount;

	private void prepareTasks() {

		tView.book = new Book();
		tView.allBook = new Book();
		tView.allBook.loadTaskFromStrings(getResources().openRawResource(
				R.raw.taskbook));

		// book gets the same Task objects as allBook, not copies.
		for (int i = 0; i < tView.allBook.tasks.size(); i++) {
			tView.book.tasks.add(tView.allBook.tasks.get(i));
		}

		int taskCount = dbHelper.getCount();
		Log.d("taskCount in db = ", "" + taskCount);

		// refill the database from the raw task book when it looks incomplete
		if (taskCount < 200) {
			dbHelper.deleteRows();
			for (int i = 0; i < tView.allBook.tasks.size(); i++) {
				dbHelper.addTask(tView.allBook.tasks.get(i));
			}
		}
		Log.d("loaded tasks: ", "" + tView.allBook.tasks.size());
		tView.task = tView.newTask(show_list);
	}

	/**
	 * Runs once per accepted user move, posted by TaskView.playMove after a delay. The single
	 * instance is reused for every move. The work goes to the UI thread because it touches views
	 * and the board.
	 */
	class MyTimerTask extends TimerTask {
		public void run() {
			TaskActivity.this.runOnUiThread(new Runnable() {
				public void run() {

					// Counts the user move just accepted by playMove. With three expected moves,
					// the user's first move raises index to 1, the scripted reply userMoves[1] is
					// played and index becomes 2; the user's next move raises it to 3, which ends
					// the task.
					tView.task.index++;

					if ((tView.task.index >= tView.task.userMoves.length)
							&& (!tView.task.solved)) {
						tView.task.solved = true;
						dbHelper.updateSolved(tView.task);
						setEnabledHints();
						taskCount++;
						// points were already lowered by playMove for each wrong move, so fewer
						// points are added after errors.
						pointCount += tView.task.points;
						sharedPref.edit().putString("taskCount", "" + taskCount)
								.putString("pointCount", "" + pointCount).apply();
						builder.setTitle(String.format(getResources().getString(
								R.string.problem_solved), tView.task.points,
								tView.task.level));
						alertSolved = builder.create();
						alertSolved.show();
					} else {
						if (tView.task.index < tView.task.userMoves.length) {
							// If the scripted reply is not valid on this board, nothing is played
							// and index stays raised by one only.
							tView.move = tView.curBoard
									.getValidMove(tView.task.userMoves[tView.task.index]);
							if (tView.move != null) {
								tView.curBoard.makeMove(tView.move);
								tView.curBoard.debut_line += tView.move
										.toString();
								tView.task.index++;
								tView.showStatus();
								movesText.setText(Util.beautify(
										tView.curBoard.debut_line,
										tView.task.side, 40));
								tView.invalidate();
							}
						} else {
							Searcher sr = new Searcher(tView.curBoard);
							tView.move = sr
									.answer(tView.curBoard.book);

							if (tView.move != null) {
								// A move that makeMove rejects is undone, as in playMove.
								if (tView.curBoard.makeMove(tView.move)) {
									tView.curBoard.debut_line += tView.move
											.toString();
									tView.task.result = Util
											.rslt(tView.curBoard);
									tView.showStatus();
									movesText.setText(Util.beautify(
											tView.curBoard.debut_line,
											tView.task.side, 40)
											+ tView.task.result);
									tView.postInvalidate();
								} else {
									tView.curBoard.undoMove();
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Created with the activity, so it posts to the main thread; playMove schedules myTimerTask on
	 * it with a one-second delay.
	 */
	public Handler myHandler = new Handler();// handler to update screen
	/**
	 * One instance is reused for every move; a TimerTask is a Runnable, so the handler can post
	 * it.
	 */
	public MyTimerTask myTimerTask = new MyTimerTask();

}
