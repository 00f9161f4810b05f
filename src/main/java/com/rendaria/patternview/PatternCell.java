/*
 * Grid position of one dot; checkRange is true only for an exact match of both row and column.
 */
package com.rendaria.patternview;

public class PatternCell {
	
	public int column;
	public int row;
	
	public PatternCell(int row,int column){
		this.row = row;
		this.column = column;
	}

	public boolean checkRange(int row, int column) {
		if (this.row == row && this.column == column) {
			return true;
		}
		return false;
	}

}
