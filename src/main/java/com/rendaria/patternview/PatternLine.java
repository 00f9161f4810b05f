package com.rendaria.patternview;

public class PatternLine {

	public PatternCell startCell;
	public PatternCell endCell;
	
	public PatternLine(PatternCell startCell,PatternCell endCell){
		this.startCell = startCell;
		this.endCell = endCell;
	}

	/**
	 * PatternCell does not override equals, so this matches only the very same cell objects that
	 * were stored in the line.
	 */
	public boolean isContainLine(PatternCell cell) {
		return this.startCell.equals(cell)||this.endCell.equals(cell);
	}
	
}
