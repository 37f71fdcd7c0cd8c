/*
 * Draws a chessboard scaled to this view, with the squares in one of three styles, the pieces of
 * curBoard, a highlight on the last move's target square and a yellow arrow for move. onMeasure
 * sets the square size w, and every drawing method works in multiples of w. arrow turns move's
 * board indexes into screen columns and rows in from and to, which markSquare and arrow2 then
 * read, so arrow must run before them within a frame. rotation picks one of two board
 * orientations, and boardStyle and pieceSize must be set before the first draw because drawBoard
 * and drawPos call methods on them.
 */
package kz.selrerex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import kz.selrerex.engine.Board;
import kz.selrerex.engine.Book;
import kz.selrerex.engine.Move;
import kz.selrerex.tc.R;

public class ChessView extends View{

	static final String[] mPieces = {"Queen", "Rook", "Bishop", "Knight"};

	/**
	 * Colours applied with SRC_ATOP to the shared square drawable in board style "1": w_multi for
	 * squares with even i+j, b_multi for odd ones.
	 */
	public int w_multi = 0xb8d8a880;
	public int b_multi = 0x4a998970;
	
	int w = 80;
	/**
	 * Screen column (x) and row (y) of the move's start and end squares, written by arrow; (-1,
	 * -1) means not set, which places markSquare's highlight one square beyond the top-left
	 * corner, outside the visible board.
	 */
	public Point from = new Point(-1, -1);
	public Point to   = new Point(-1, -1);	 
	long  curmove = 0;

	Drawable wPawn, bPawn;
	Drawable wKnight, bKnight;
	Drawable wBishop, bBishop;
	Drawable wRook, bRook;
	Drawable wQueen, bQueen;
	Drawable wKing, bKing;
	Drawable square, squareb2,squarew2 , squareb3,squarew3;

	Board board, board_f, curBoard;
	Move move;
	Book book;
		
	public boolean rotation;
	String boardStyle;
	String pieceSize;

	public ChessView(Context context) {
		super(context);
	 
		wPawn   = context.getResources().getDrawable(R.drawable.pawn_nw);
		bPawn   = context.getResources().getDrawable(R.drawable.pawn_nb);
		wKnight = context.getResources().getDrawable(R.drawable.knight_nw);
		bKnight = context.getResources().getDrawable(R.drawable.knight_nb);
		wBishop = context.getResources().getDrawable(R.drawable.bishop_nw);
		bBishop = context.getResources().getDrawable(R.drawable.bishop_nb);
		wRook   = context.getResources().getDrawable(R.drawable.rook_nw);
		bRook   = context.getResources().getDrawable(R.drawable.rook_nb);
		wQueen  = context.getResources().getDrawable(R.drawable.queen_nw);
		bQueen  = context.getResources().getDrawable(R.drawable.queen_nb);
		wKing   = context.getResources().getDrawable(R.drawable.king_nw);
		bKing   = context.getResources().getDrawable(R.drawable.king_nb);
		
		square = context.getResources().getDrawable(R.drawable.square);
		squareb2 = context.getResources().getDrawable(R.drawable.square_b2);
		squarew2 = context.getResources().getDrawable(R.drawable.square_w2);
		squareb3 = context.getResources().getDrawable(R.drawable.square_b3);
		squarew3 = context.getResources().getDrawable(R.drawable.square_w3);
		
		DisplayMetrics metrics;
		metrics = new DisplayMetrics();		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		board      = new Board();
		board_f      = new Board();
		curBoard      = new Board();
		book      = new Book();
		
		rotation= true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
 
		int height, width;
		width  = getMeasuredWidth();
		height = getMeasuredHeight();

		// The square side is an eighth of the shorter dimension, so the whole board fits: a
		// 720x1280 view gives w = 90.
		if (width>height)
		  w = height/8;
		else
		  w = width/8;
	}
	
	protected void drawBoard(Canvas canvas, int w){
 		
		for (int k = 0; k < 64; k++) {
 
		// i is the screen column and j the row, so k = 0 is the top-left square and k = 63 the
		// bottom-right one; squares with even i+j, the top-left one included, get the w variant.
		int i = k%8;
		int j = k/8;
		
		if (((i+j)%2) == 0 ){	
			if (boardStyle.equals("1")){
				square.setBounds(i*w, j*w, (i+1)*w, (j+1)*w);
				// The square drawable is shared with markSquare, so its colour filter has to be
				// set again before every draw.
				square.setColorFilter(w_multi,PorterDuff.Mode.SRC_ATOP);
				square.draw(canvas);
			}else
				if (boardStyle.equals("2")){
					squarew2.setBounds(i*w, j*w, (i+1)*w, (j+1)*w);
					squarew2.draw(canvas);
				}else {
					squarew3.setBounds(i*w, j*w, (i+1)*w, (j+1)*w);
					squarew3.draw(canvas);
				}
			}else{
				if (boardStyle.equals("1")){				
					square.setBounds(i*w, j*w, (i+1)*w, (j+1)*w);
					square.setColorFilter(b_multi,PorterDuff.Mode.SRC_ATOP);
					square.draw(canvas);
			    }else
			    	if (boardStyle.equals("2")){				
			    		squareb2.setBounds(i*w, j*w, (i+1)*w, (j+1)*w);
			    		squareb2.draw(canvas);
			    	}
			    	else {
			    		squareb3.setBounds(i*w, j*w, (i+1)*w, (j+1)*w);
			    		squareb3.draw(canvas);
			    	}
				}
			}
 
		}

	@Override
	public void draw(Canvas canvas) {
		 
		super.draw(canvas);
		// Each layer covers the previous one: squares, then the highlight, then the pieces, then
		// the arrow on top. arrow() also runs before the highlight, because it sets to, which
		// markSquare reads; the second arrow covers the first.
		drawBoard(canvas, w);
		arrow(canvas);
		markSquare(canvas);	 
		drawPos(canvas, curBoard);
		arrow(canvas);
	}
	
	/**
	 * Each piece code in b.pos picks its drawable: white pawn to king are 1 to 6 and each black
	 * piece is its white code plus 8; any other value, such as an empty square, draws nothing.
	 */
	public void drawPos(Canvas canvas, Board b) {

		for (int k = 0; k < 64; k++) {

     		// map screen square to board square
 			
 			int j,i,m;

 			if (rotation){
	 				// With rotation, screen row m shows board rank 7-m, so board index 0 sits at
	 				// the bottom-left: k = 0 (top-left) reads j = 56 and k = 63 reads j = 7.
	 				j = 56 - k/8*8 + k%8;
	 				i = k%8;
	 				m = k/8;
				} else{
	 				// Without rotation the board index equals k and the columns are mirrored, so
	 				// index 0 is drawn at the top-right.
	 				j = k; i = 7 - k%8; m = k/8;
				}

 			//drawing
 			int ps = Integer.parseInt(pieceSize);
 			int d = w/ps;
		    switch (b.pos[j]) {
			    case 1  : { wPawn.setBounds(w*i + d, w*m + d, (i+1)*w - d,(m+1)*w - d); wPawn.draw(canvas); break;}
			    case 9  : { bPawn.setBounds(w*i + d, w*m + d, (i+1)*w - d,(m+1)*w - d); bPawn.draw(canvas); break; }
			    case 2  : { wKnight.setBounds(w*i + d ,w*m + d, (i+1)*w - d,(m+1)*w - d); wKnight.draw(canvas); break; }
			    case 10 : { bKnight.setBounds(w*i + d ,w*m + d, (i+1)*w - d,(m+1)*w - d); bKnight.draw(canvas); break; }
			    case 3  : { wBishop.setBounds(w*i + d ,w*m + d, (i+1)*w - d,(m+1)*w - d); wBishop.draw(canvas); break; }
			    case 11 : { bBishop.setBounds(w*i + d ,w*m + d, (i+1)*w - d,(m+1)*w - d); bBishop.draw(canvas); break; }
			    case 4  : { wRook.setBounds(w*i + d ,w*m + d, (i+1)*w - d,(m+1)*w - d);  wRook.draw(canvas); break; }
			    case 12 : { bRook.setBounds(w*i + d ,w*m + d, (i+1)*w - d,(m+1)*w - d);  bRook.draw(canvas); break; }
			    case 5  : { wQueen.setBounds(w*i + d,w*m + d, (i+1)*w - d,(m+1)*w - d); wQueen.draw(canvas);  break; }
			    case 13 : { bQueen.setBounds(w*i + d,w*m + d, (i+1)*w - d,(m+1)*w - d); bQueen.draw(canvas);  break; }
			    case 6  : { wKing.setBounds(w*i + d,w*m + d, (i+1)*w - d,(m+1)*w - d); wKing.draw(canvas);   break; }
			    case 14 : { bKing.setBounds(w*i + d,w*m + d, (i+1)*w - d,(m+1)*w - d); bKing.draw(canvas);   break; }
			 	}
			}
		} 
	
	public void markSquare(Canvas canvas) {
		
		// marks the target square of the last move
			square.setBounds(to.x*w,      to.y*w,      (to.x+1)*w, (to.y+1)*w);
			square.setColorFilter(0xBBBB99D0, PorterDuff.Mode.SRC_ATOP);
			square.draw(canvas);

		// marks red rect
			int red = Color.RED;

			int strokeWidth = 2;
			
			Paint p = new Paint();
			p.setColor(red);

			// The stroke is 4 pixels wide and each line is moved 2 pixels inward, so the frame
			// stays inside the target square instead of spilling into its neighbours.
			p.setStrokeWidth(strokeWidth+2);
		    canvas.drawLine(to.x*w,       (to.y + 1)*w-strokeWidth, (to.x + 1)*w, (to.y + 1)*w-strokeWidth, p);
		    canvas.drawLine(to.x*w,       to.y*w+strokeWidth,       (to.x + 1)*w, to.y*w+strokeWidth,       p);
		    canvas.drawLine(to.x*w+strokeWidth, to.y*w,       to.x*w+strokeWidth, (to.y + 1)*w, p);
		    canvas.drawLine((to.x + 1)*w-strokeWidth, to.y*w, (to.x + 1)*w-strokeWidth, (to.y + 1)*w, p);
			
		}

	 
	public void  arrow( Canvas canvas ) {
			 
				int j,i,k;
				
				if (move != null){
						
	 				if (rotation){
			 				// With rotation the screen row is 7 minus the rank, matching drawPos:
			 				// index 12 gives x = 4, y = 6.
			 				k = move.from(); j = 56 - k/8*8 + k%8; i = k%8; from.x = i; from.y = 7-k/8;
				    		k = move.to();   j = 56 - k/8*8 + k%8; i = k%8;   to.x =  i; to.y =  7-k/8;
						}
					    else{
				 				// Mirrors drawPos's unrotated layout: the column is 7 - k%8 and
				 				// the row is k/8.
				 				k = move.from();
				 				from.x = 7 - k%8 ;
				 				from.y = k/8;
				 				k = move.to();
				 				to.x = 7 - k%8 ;
				 				to.y = k/8;
						}
	
				 			//drawing arrow
				    		
				    		Paint p = new Paint();
				    		p.setColor(Color.YELLOW);
				    		
				    		// w/30 is integer division, so w = 80 gives 2 and a 4-pixel line,
				    		// while any w below 30 gives width 0, which Paint draws as a hairline.
				    		int strWidth = w/30;
				    		p.setStrokeWidth(strWidth*2);
				     			
				    		// drawing line
				    		canvas.drawLine(from.x*w + w/2, from.y*w + w/2, to.x*w + w/2, to.y*w + w/2, p);

				    		// draw arrow
				    		fillArrow(canvas, from.x*w + w/2, from.y*w + w/2, to.x*w + w/2, to.y*w + w/2);
				}
			}
	  
	/**
	 * Draws the arrow from the stored from square to the stored to square instead of recomputing
	 * them from move, then resets from, so a second call draws nothing until from is set again.
	 */
	public void  arrow2( Canvas canvas ) {
				 
		if (move != null){
			int x = to.x*w + w/2, y = to.y*w + w/2;
	   			
			Paint p = new Paint();
	   		p.setColor(Color.YELLOW);
	   		
	   		int strWidth = w/30;
	   		p.setStrokeWidth(strWidth*2);
	    
			// drawing line
	   		if (from.x != -1 && from.y != -1){
	   			canvas.drawLine(from.x*w + w/2, from.y*w + w/2, x, y,p);
	   			fillArrow(canvas, from.x*w + w/2, from.y*w + w/2, x, y);
			}
			from.x = -1;
			from.y = -1;
		}
		}
			    
			 
	/**
	 * Fills a triangle whose tip is (x1, y1) and whose base lies 90% of the way along the line,
	 * sticking out sideways by 10% of the line's length on each side: from (0,0) to (100,0) gives
	 * corners (90,-10), (100,0) and (90,10).
	 */
	private void fillArrow(Canvas canvas, float x0, float y0, float x1, float y1) {
			    
			    Paint paint = new Paint();
			    paint.setColor(Color.YELLOW); 
			    paint.setStyle(Paint.Style.FILL);

			    float deltaX = x1 - x0;
			    float deltaY = y1 - y0;

			    float frac = 0.1f;
			    float point_x_1 = x0 + ((1 - frac) * deltaX + frac * deltaY);
			    float point_y_1 = y0 + ((1 - frac) * deltaY - frac * deltaX);
			    float point_x_2 = x1;
			    float point_y_2 = y1;
			    float point_x_3 = x0 + ((1 - frac) * deltaX - frac * deltaY);
			    float point_y_3 = y0 + ((1 - frac) * deltaY + frac * deltaX);

			    Path path = new Path();
			    path.setFillType(Path.FillType.EVEN_ODD);
			    path.moveTo(point_x_1, point_y_1);
			    path.lineTo(point_x_2, point_y_2);
			    path.lineTo(point_x_3, point_y_3);
			    path.lineTo(point_x_1, point_y_1);
			    path.lineTo(point_x_1, point_y_1);
			    path.close();
			   
			    canvas.drawPath(path, paint);
		}

   

}
