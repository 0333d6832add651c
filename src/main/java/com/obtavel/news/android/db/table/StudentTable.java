/*
 * Supplies, through an eager singleton, the CREATE statement for a two-column text table; nothing
 * here reads or writes rows.
 */
package com.obtavel.news.android.db.table;

/**
 * @ClassName: StudentTable
 */
public class StudentTable {
	public static final String TABLE_NAME = "ZOL_Choice_StudentTable";

	private static final StudentTable instance = new StudentTable();
	private String studentName = "student_name";
	private String studentAge = "student_age";
	private String[] projections = { studentName, studentAge };

	private StudentTable() {

	}

	public static StudentTable getInstance() {
		return instance;
	}

	/**
	 * 创建student表
	 * 
	 * @Title: createTable
	 * @return String
	 */
	public String createTable() {
		// Without IF NOT EXISTS, running this against an existing table raises an SQL error.
		String createTable = "CREATE TABLE " + TABLE_NAME + "(" + studentName
				+ " TEXT," + studentAge + " TEXT);";
		return createTable;
	}

}
