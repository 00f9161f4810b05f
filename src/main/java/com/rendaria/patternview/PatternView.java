/*
 * Touch view that lays out cells from two lists in a two-column grid and lets the user link a cell
 * to one in the other column by dragging. onSizeChanged sizes the grid from the view size and the
 * longer list, so setPattern must come before layout. A move over a cell starts a drag and drops
 * that cell's old links. Hovering over a cell in the other column drops that cell's links too, and
 * releasing there stores the pair in mLines, so each cell ends up in at most one link. onDraw
 * strokes every stored link, plus the live line to the finger, in the success colour.
 */
package com.rendaria.patternview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class PatternView extends View {

	/**
	 * Only the central 60% of a cell's width and height counts as a hit, which leaves a dead band
	 * between neighbouring cells.
	 */
	private float mHitFactor = 0.6f;
	/**
	 * Last touch position; it is the loose end of the line being dragged.
	 */
	private float mInProgressX = -1;
	private float mInProgressY = -1;
	/**
	 * Both lists joined, list1 first, for hit lookup. setPattern appends to all three lists, so
	 * repeated calls add more cells.
	 */
	private ArrayList<PatternCell> mAllPattern = new ArrayList<PatternCell>();
	private ArrayList<PatternCell> mPattern1 = new ArrayList<PatternCell>();
	private ArrayList<PatternCell> mPattern2 = new ArrayList<PatternCell>();
	/**
	 * Stored links, each with the drag's start cell first; getPatternLine returns this same list.
	 */
	private ArrayList<PatternLine> mLines = new ArrayList<PatternLine>();
	/**
	 * Cell where the current drag started; it is non-null exactly while mLineMove is true.
	 */
	PatternCell mHitCell;
	/**
	 * Candidate end cell, kept only while the finger is over a cell in the other column.
	 */
	PatternCell mOtherCell;
	private final Paint mPaint = new Paint();
	private final Paint mPathPaint = new Paint();
	private final Path mCurrentPath = new Path();
	private float mSquareHeight;
	private float mSquareWidth;
	private OnPatternListener mOnPatternListener; 
	private int mRegularColor;
	private int mErrorColor;
	private int mSuccessColor;
	private boolean mLineMove = false;
	private final int mPathWidth;

	
	public ArrayList<PatternLine> getPatternLine() {
		return mLines;
	}

	public void setSuccessColor(int mColor) {
		this.mSuccessColor = mColor;
	} 
	
	public void setPattern(ArrayList<? extends PatternCell> mList1,
			ArrayList<? extends PatternCell> mList2) {
		mPattern1.addAll(mList1);
		mPattern2.addAll(mList2);
		
		mAllPattern.addAll(mList1);
		mAllPattern.addAll(mList2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		final int width = w - getPaddingLeft() - getPaddingRight();
		mSquareWidth = width / 2f;
		
		final int height = h - getPaddingTop() - getPaddingBottom();
		
		int column1 = mPattern1.size();
		int column2 = mPattern2.size();
		// Row height is the inner height divided by the size of the longer list, using integer
		// division: 605 px over 6 cells gives 100. With both lists empty, it falls back to the
		// column width.
		if(column1>0&&column1>=column2){
			mSquareHeight = height / mPattern1.size();
		}else if(mPattern2.size()>=mPattern1.size()&&mPattern2.size()>0){
			mSquareHeight = height / mPattern2.size();
		}else{
			mSquareHeight = mSquareWidth;
		}
	}


	public PatternView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PatternView, defStyle, 0);

		setClickable(true);

		// A colour missing from the attributes keeps the field's current value, which is 0 at this
		// point.
		mRegularColor = a.getColor(R.styleable.PatternView_pl_regularColor,
				mRegularColor);
		mErrorColor = a.getColor(R.styleable.PatternView_pl_errorColor,
				mErrorColor);
		mSuccessColor = a.getColor(R.styleable.PatternView_pl_successColor,
				mSuccessColor);
		
		mPathPaint.setAntiAlias(true);
		mPathPaint.setDither(true);
		
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		
		a.recycle();

		mPathPaint.setStyle(Paint.Style.STROKE);		
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		
		mPathWidth = getResources().getDimensionPixelSize(R.dimen.pl_pattern_dot_line_width);
		
		mPathPaint.setStrokeWidth(mPathWidth);
	}

	public PatternView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.patternViewStyle);
	}

	public PatternView(Context context) {
		this(context, null);
	}
	
	private float getCenterXForColumn(int column) {
		// With no padding and 200 px columns, column 1 is centred at 300.
		return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
	}

	private float getCenterYForRow(int row) {
		return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view consumes no touch events.
		if (!isEnabled()) {
			return false;
		}
		boolean handled = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleActionDown(event);
			handled = true;
			break;
		case MotionEvent.ACTION_UP:
			handleActionUp();
			handled = true;
			break;
		case MotionEvent.ACTION_MOVE:
			handleActionMove(event);
			handled = true;
			break;
		}
		
		// Actions other than down, up and move return false and leave the drag state unchanged.
		return handled;
	}

	private void handleActionMove(MotionEvent event) {
		//移动的时候，判断是否需要连接点了
		if(!mLineMove&&mHitCell==null){
			//判断是不是移动到了点上
			mHitCell = checkForNewHit(event.getX(),
    				event.getY());
			// A drag starts on the first move over a cell, not on the down event, so a tap without
			// movement selects nothing. The start cell's old links are removed at once.
			if (mHitCell != null) {
				mLineMove = true;
				updataLine();
			}
		}else if(mLineMove&&mHitCell!=null){
			//移动中
			mOtherCell = checkForNewHit(event.getX(),
    				event.getY());
			// Only a cell in the other column counts as a target. Its links and the start cell's
			// links are removed on every move over it, and they stay removed even if the finger
			// leaves before release.
			if(mOtherCell!=null&&mOtherCell.column != mHitCell.column){
				//不是同一列，去掉已连到这两个点的线
				Iterator<PatternLine> it = mLines.iterator();
				while(it.hasNext()){
					PatternLine tmp = it.next();
					if(tmp.isContainLine(mHitCell)||tmp.isContainLine(mOtherCell)){
						it.remove();
					}
				}
			}else{
				// A cell in the same column, or empty space, clears the target, so a release there
				// adds no link.
				mOtherCell = null;
			}
		}
		mInProgressX = event.getX();
		mInProgressY = event.getY();
		invalidate();
	}

	private void updataLine() {
		// Removal goes through the iterator so the list can shrink during the loop.
		Iterator<PatternLine> it = mLines.iterator();
			while(it.hasNext()){
				PatternLine tmp = it.next();
				if(tmp.isContainLine(mHitCell)){
					it.remove();
				}
			}
	}

	private void handleActionDown(MotionEvent event) {
		// A down only records the position; selection waits for a move.
		mInProgressX = event.getX();
		mInProgressY = event.getY();
	}

	private void handleActionUp() {
		// A link is stored only when the drag has both a start and a target at release; the drag
		// state resets either way.
		if((mHitCell!=null&&mOtherCell!=null)){
			mLines.add(new PatternLine(mHitCell, mOtherCell));
		}
		mHitCell = null;
		mOtherCell = null;
		mLineMove = false;
		invalidate();
	}
	
	public void setOnPatternListener(OnPatternListener onPatternListener){
		mOnPatternListener = onPatternListener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final Path currentPath = mCurrentPath;
		currentPath.rewind();
		
		mPathPaint.setColor(mSuccessColor);
		
		mPathPaint.setAlpha(255);
		// Each link gets its own rewound path and its own stroke.
		for (int i = 0; i < mLines.size(); i++) {
			PatternLine curentLine = mLines.get(i);

			float startX = getCenterXForColumn(curentLine.startCell.column);
			float startY = getCenterYForRow(curentLine.startCell.row);

			float endX = getCenterXForColumn(curentLine.endCell.column);
			float endY = getCenterYForRow(curentLine.endCell.row);

			currentPath.rewind();
			currentPath.moveTo(startX, startY);
			currentPath.lineTo(endX, endY);
			
			canvas.drawPath(currentPath, mPathPaint);
		}
		
		if (mLineMove) {
			// The live line starts at the centre of mHitCell, which is non-null whenever mLineMove
			// is set.
			float startX = getCenterXForColumn(mHitCell.column);
			float startY = getCenterYForRow(mHitCell.row);
			
			float lastX = startX;
			float lastY = startY;
			
			currentPath.rewind();
			currentPath.moveTo(lastX, lastY);
			currentPath.lineTo(mInProgressX, mInProgressY);		
			
			mPathPaint.setAlpha(255);
			canvas.drawPath(currentPath, mPathPaint);
		}
	}
	
	private PatternCell checkForNewHit(float x, float y) {
		PatternCell result = null;
		// A point must fall in both a row band and a column band. The first cell in mAllPattern at
		// that exact position wins, and a grid slot with no cell gives null.
		final int rowHit = getRowHit(y);
		if (rowHit < 0) {
			return result;
		}
		final int columnHit = getColumnHit(x);
		if (columnHit < 0) {
			return result;
		}

		for (int i = 0; i < mAllPattern.size(); i++) {
			PatternCell tmp = mAllPattern.get(i);
			if (tmp.checkRange(rowHit, columnHit)) {
				result = tmp;
				break;
			}
		}

		return result;
	}
	
	private int getRowHit(float y) {
		final float squareHeight = mSquareHeight;
		float hitSize = squareHeight * mHitFactor;
		float offset = getPaddingTop() + (squareHeight - hitSize) / 2f;
		// Rows are tested from 0 up to the size of the first list. With 100 px rows and no
		// padding, row 0 is hit for y in [20, 80] and row 1 for y in [120, 180].
		for (int i = 0; i < mPattern1.size(); i++) {
			final float hitTop = offset + squareHeight * i;
			if (y >= hitTop && y <= hitTop + hitSize) {
				return i;
			}
		}
		return -1;
	}

	private int getColumnHit(float x) {
		final float squareWidth = mSquareWidth;
		float hitSize = squareWidth * mHitFactor;

		float offset = getPaddingLeft() + (squareWidth - hitSize) / 2f;
		// The column count is fixed at two, matching the width split in onSizeChanged.
		for (int i = 0; i < 2; i++) {
			final float hitLeft = offset + squareWidth * i;
			if (x >= hitLeft && x <= hitLeft + hitSize) {
				return i;
			}
		}
		return -1;
	}
	
	public static interface OnPatternListener{
		void onPatternCellAdded(ArrayList<PatternLine> pattern);
	}
}
