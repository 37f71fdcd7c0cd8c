/*
 * Keeps chess tasks and the user's progress on them in one SQLite table named task. addTask
 * inserts rows, the update methods change a few columns of the row whose id is the task's number,
 * count-based getters feed the statistics, and getTask picks a random row for a selection mode or
 * fetches one by id. Rows are turned into Task objects by column position, so the column order in
 * onCreate and the indexes in getTask(Cursor) must stay in step.
 */
package kz.selrerex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import kz.selrerex.engine.Task;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes onUpgrade drop and recreate the table, which discards every stored
     * task and all progress.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "tc";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
	        // Column positions matter: getTask(Cursor) reads id at 0, fen at 2, usermoves at 3,
	        // level at 5, oddity at 9, aim at 12, errors at 14 and hints at 16.
	        String CREATE_TABLE = "CREATE TABLE task " +
	        		"(id integer primary key, srcnumber text, fen text, usermoves text, info tex, level text, quest text, shown boolean, solved boolean, oddity text, source text, typ text, aim text, points integer, errors integer, errors_mask integer, hints integer) ";
	        db.execSQL(CREATE_TABLE);
	        
	        Log.d("==================" , " db created");
	    	}
		
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			 db.execSQL("DROP TABLE IF EXISTS task");
			 onCreate(db);
	}	  	
    
	void addTask(Task t) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        
        values.put("id",        t.number);        
        values.put("srcnumber", t.srcNumber);
        values.put("fen",       t.fen);
        
        // Every move is followed by one space, so ["e2e4","e7e5"] is stored as "e2e4 e7e5 ";
        // getTask(Cursor) trims the value and splits it on spaces.
        String um = "";
        for(int i=0;i<t.userMoves.length;i++)
        	um = um + t.userMoves[i] + " ";
        um.trim();
        values.put("usermoves", um);
        
        values.put("info",      t.info);	
        values.put("level",     t.level);	
        values.put("quest",     t.quest);
        values.put("shown",     t.shown);
        values.put("solved",    t.solved);	
        values.put("oddity",    t.oddity);        
        values.put("source", 	t.source);        
        values.put("typ", 		t.typ);    
        values.put("aim", 		t.aim); 
        // Errors and hints start at 0, while points stays NULL until updateSolved writes it.
        values.put("errors",    0);
        values.put("hints",    0);
 
        // A row whose id already exists is not replaced, since SQLiteDatabase.insert reports the
        // conflict only by returning -1.
        db.insert("task", null, values);
        db.close(); // Closing database connection
		}
	
	public int updateHints(Task t) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
        values.put("hints",    t.hints);
			
		// Returns the number of rows changed, 0 when no row has this id; only the hints column is
		// written.
		return db.update("task", values, "id = ?", 	new String[] { String.valueOf(t.number) });
		}	

	public int updateErrors(Task t) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
        values.put("errors", t.errors);
			
		return db.update("task", values, "id = ?", 	new String[] { String.valueOf(t.number) });
		}	
	
	public int updateShown(Task t) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
        
		values.put("shown",    1);
			
		return db.update("task", values, "id = ?", 	new String[] { String.valueOf(t.number) });
		}	

	public int updateSolved(Task t) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
        
		// Solving also marks the task as shown, so the solved counts and sums are always part of
		// the shown ones.
		values.put("solved",    1);
		values.put("shown",     1);
		values.put("points",    t.points);
		
		Log.d("-----------> updateSolved  " , t.points +" " + t.level);		

		return db.update("task", values, "id = ?", 	new String[] { String.valueOf(t.number) });
		}
	
	/**
	 * Returns the first column of the first row, 0 when the query gives no row, and -1 when the
	 * query throws.
	 */
	private int count(String sql) {
		int res = 0;
		try{
			Cursor cur = this.getReadableDatabase().rawQuery(sql, null);
			if(cur.moveToFirst())
				res = cur.getInt(0);
			cur.close();
			}catch(Exception ex){
				Log.e("", ex.toString());
				res = -1;
				}

		return res;
		}

  	
	public int getCount() {
		return count("select count(*) from task");
		}
	
	public int getCountSolvedPoints( ) {
		return count("select sum(points) from task where solved = 1");
		}

	public int getCountShownPoints( ) {
		return count("select sum(points) from task where shown = 1");
		}

	public int getCountSolvedLevels( ) {
		// level is stored as text; SQLite's sum converts numeric strings before adding them.
		return count("select sum(level) from task where solved = 1");
	}	

	public int getCountShownLevels( ) {
		return count("select sum(level) from task where shown = 1");
	}	

	public int getCountHints( ) {
		return count("select sum(hints) from task");
	}	
	
	public int getCountErrors( ) {
		return count("select sum(errors) from task");
	}	

	public int getCountShown( ) {
		return count("select count(*) from task where shown = 1");
		}

	public int getCountSolved( ) {
		return count("select count(*) from task where solved = 1");
		}
		
	public ArrayList<Map<String, Object>>  showListTasks(){
    	ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(2000);
		Map<String, Object> m;
		
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor c = db.rawQuery("SELECT * FROM task", null);

		if (c.moveToFirst()) {

		String points;

		do {
		m = new HashMap<String, Object>();		
		points = c.getString(c.getColumnIndex("points"));
		
		if (points == null)
			points = "0";

		m.put("text", c.getString(c.getColumnIndex("info"))    );
    	m.put("image", Integer.toString((c.getInt(c.getColumnIndex("id"))+1)));
    	// Booleans are stored as integers 0/1, so a shown but unsolved task at level 3 with no
    	// points yet gives "1 0  0/3".
    	m.put("checked", c.getString(c.getColumnIndex("shown")) + " " +
    				 	 c.getString(c.getColumnIndex("solved")) + "  "+
    				 	 points +  "/" + c.getString(c.getColumnIndex("level"))); 	
    	data.add(m);
		}
		while (c.moveToNext());
		}
		c.close();
	return data;
	}
	
	public void deleteRows(){
		SQLiteDatabase db=this.getReadableDatabase();
		db.delete("task", null, null);
	}
	
	/**
	 * Resets the progress columns of every row but keeps the tasks themselves.
	 */
	public void clearResults(){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
        
		values.put("shown",    0);
		values.put("solved",    0);
		values.put("points",    0);
		values.put("hints",    0);
		values.put("errors",    0);
			
		db.update("task", values, null, null);
		}
		
	public Task getTask (String show_tasks){
		String sql  = "";		
		// Mode "0" selects all tasks, "1" the unshown ones, "2" the unsolved ones and "3" those
		// with errors = 2.
		if (show_tasks.equals("0")) sql = "select * from task";
		else
		if (show_tasks.equals("1")) sql = "select * from task where shown = 0";
		else
		if (show_tasks.equals("2")) sql = "select * from task where solved = 0";
		else
		if (show_tasks.equals("3")) sql = "select * from task where errors = 2";	

			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery(sql, null);
			int count = c.getCount();
			
			// When the chosen mode matches no row, the choice falls back to the whole table, which
			// must then hold at least one row, because Random.nextInt rejects 0.
			if (count == 0){
				c.close();
				sql = "select * from task";
				c = db.rawQuery(sql, null);
				count = c.getCount();
			}
		
		Random generator = new Random();
		int n =	generator.nextInt(count);
		c.moveToPosition(n);

		Task task = getTask(c);
		c.close();
		return task;
		}
	
	
	/**
	 * The cursor must already be positioned on a row. level and errors are parsed without a
	 * fallback, while oddity and hints become 0 when their text is not a number.
	 */
	private Task getTask(Cursor c){
        Task task = new Task();
		task.number    = Integer.parseInt(c.getString(0));
		task.index     = 0; 
		task.srcNumber = c.getString(1).trim(); 
		task.fen       = c.getString(2).trim(); 
		//------ side to move
		task.side      = task.fen.indexOf("w") != -1?0:1;
		task.sUserMoves = c.getString(3).replace("  ", " ").trim();
		task.userMoves = c.getString(3).replace("  ", " ").trim().split(" "); 	
		task.quest     = c.getString(6).trim();
		task.level     = Integer.parseInt(c.getString(5));
		task.points    = task.level;
		task.info      = c.getString(4).trim();
		task.source    = c.getString(10).trim();
		try{
			task.oddity    = Integer.parseInt(c.getString(9).trim());
		}catch(Exception e)
		{
			task.oddity = 0;
		}
		task.typ       = c.getString(11).trim();
		task.aim       = c.getString(12).trim();
		task.errors    = Integer.parseInt(c.getString(14));

		Log.d("errors", "" + c.getString(14));
		
		try{
			task.hints     = Integer.parseInt(c.getString(16));
		}catch(Exception e)
			{
				task.hints = 0;
			}        		
		
		// The stored solved flag is not read: a loaded task always starts unsolved with an empty
		// result.
		task.solved    = false;
		task.result    = "";
	 	
	 	return task;
	}
	
	public Task  getTask(Integer n) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("select * from task where id=?", new String[] { n.toString() } );
	
		// The id must exist, because getTask(Cursor) reads the row the cursor points to.
		c.moveToFirst();
		Task task = getTask(c);
		c.close();
		return task;
		}	
}
