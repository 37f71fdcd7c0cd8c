/*
 * Draws the task board and turns taps into moves, checking each against the task's expected moves
 * and playing accepted ones on curBoard, then handing the follow-up to the activity's timer task.
 * newTask and repeatTask load a task from the database, and showTask builds the playing board, the
 * final board board_f and the activity's texts. Taps act only while status is STATUS_GAME.
 */
package kz.selrerex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import kz.selrerex.engine.Board;
import kz.selrerex.engine.Book;
import kz.selrerex.engine.Task;
import kz.selrerex.engine.Util;
import kz.selrerex.tc.R;

public class TaskView extends ChessView {
	public Task task;
	Book allBook;
	public static final int DELAY_MILLIS = 1000;
	TaskActivity activity;
	public int status;
	/** The promotion dialog's choice: 0 Queen, 1 Rook, 2 Bishop, 3 Knight. */
	public int item;
	public static final int STATUS_GAME = 1;
	public static final int STATUS_HINT = 2;
	public static final int STATUS_WAIT = 3;
	
	public TaskView(Context ctx) {
		super(ctx);
		// The context must be a TaskActivity; any other context makes this cast throw.
		activity = (TaskActivity)ctx;
		status = STATUS_GAME;
	}
	
	boolean thinking = false;
	
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
	public boolean onTouchEvent(MotionEvent me) {
		if ((me.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) Log.d("x", "ACTION_MOVE------------------");
		// Only presses inside the eight rows of squares, each w pixels, are handled.
		if (me.getAction() == MotionEvent.ACTION_DOWN && ((int) me.getY()) < w * 8) {
			if ( status == STATUS_GAME) { 
				
				// Each tap moves the last tapped square into from, so two taps make one move. x is
				// capped at 7, and y is bounded by the check above.
				from.set(to.x, to.y);
				to.set(Math.min((int)me.getX()/w, 7), (int)me.getY()/w);
				TaskActivity a = (TaskActivity)getContext();
				// encode from/to squares as 6-bit indices: from | to << 6
				if (rotation) {
					// With rotation, from (4,6) gives 4 + (1 << 3) = 12 and to (4,4) gives 4 + (3
					// << 3) = 28, so curmove is 12 | 28 << 6 = 1804.
					curmove = from.x + ((7-from.y)<<3) | to.x + ((7-to.y)<<3) << 6;
				} else {
					
					// The mirrored view takes each index from 63, so 12 becomes 51.
					curmove =  63 - from.x - ((7-from.y) << 3) | 63 - (to.x) - ((7-(to.y)) << 3) << 6;
				}
				move = curBoard.getValidMove(curmove);
				
					if (move != null) {
						// With oddity 1, the first move is played with no reply scheduled, and
						// index advances by one only, once playMove has not counted it as an error.
						if (task.oddity == 1 && task.index == 0) {
							int errors = task.errors;
							playMove(false);
							if (task.errors == errors) task.index++;
							return super.onTouchEvent(me);
						} else if (move.isPromo() == 1) {
							// A promotion waits for the dialog, whose OK button calls playMove.
							a.dlgPromotion.show();
							return super.onTouchEvent(me);
						}
					}
					// A null move also reaches playMove, which then only redraws.
					playMove(true);
			}
		}
		return true;
	}

	/**
	 * A move that differs from the expected one shows the toast, adds an error and lowers points,
	 * never below 1, saves the error and leaves the board untouched; from 3 points two errors
	 * reach 1, where it stays. Once no expected move is left, any valid move is played. ans
	 * decides whether the timer task is posted for a reply.
	 */
	void playMove(boolean ans) {
		TaskActivity a = (TaskActivity)getContext();
		if (move != null) {
			String smove = move.toString();
			if (task.userMoves.length > task.index) {
				String s = task.userMoves[task.index];
				if (!smove.trim().equals(s)) {
					a.toast.show();
					task.errors++;
					if (task.points > 1) task.points--;
					a.dbHelper.updateErrors(task);
					return;
				}
			}
		}
		if (move != null) {
			if (curBoard.makeMove(move)) {
				curBoard.debut_line += move.toString();
				showStatus();
			} else {
				curBoard.undoMove();
			}
			if (ans) {
				a.myHandler.postDelayed(a.myTimerTask, DELAY_MILLIS);
			}
		}

		invalidate();
	}

	Task newTask(String show_list) {
		task = ((TaskActivity)getContext()).dbHelper.getTask(show_list);

		return showTask();
	}

	Task repeatTask(int n) {
		task = ((TaskActivity)getContext()).dbHelper
				.getTask(n);
		// Only index and solved are reset; errors and points are whatever the database returns.
		task.index = 0;
		task.solved = false;
		return showTask();
	}

	private Task showTask() {
		status = STATUS_GAME;

		board = new Board(task.fen);
		board_f = new Board(task.fen);
		// board_f plays every expected move, giving the final position that the final-position
		// button shows.
		for (int i = 0; i < task.userMoves.length; i++) {
			board_f.makeMove(board_f.getValidMove(task.userMoves[i]));
		}
		showStatus();
		
		TaskActivity a = (TaskActivity)getContext();
		a.levelText.setText("" + task.level);
		a.aimText.setText(task.aim);
		a.infoText.setText(task.info);
		// (-1,-1) clears the tapped square.
		to = new Point(-1, -1);
		move = null;
		board.debut_line = "";
		return task;
	}
	
	void showStatus() {
		TaskActivity a = (TaskActivity)getContext();
		String s = task.getQuest() + " " + (board.side == 0 ? getResources().getString(R.string.white_move) : getResources().getString(R.string.black_move));
		a.statusText.setText(s);
		a.movesText.setText(Util.beautify(board.debut_line,task.side, 40) + task.result);
	}
	
	public Point hint() {
		Point to_ = null;
		int x, y;
		// Reads the file letter and rank digit of the next expected move: "e2..." gives (4,6) with
		// rotation and (3,1) without, the same squares onTouchEvent maps back.
		if (task.userMoves.length > task.index) {
			move = null;
			String smove = task.userMoves[task.index];
			if (rotation) {
				x = smove.charAt(0) - 'a';
				y = 7 - (smove.charAt(1) - '1');
			} else {
				x = 7 - (smove.charAt(0) - 'a');
				y = smove.charAt(1) - '1';
			}
			to_ = new Point(x, y);
		}
		
		return to_;
	}
}
