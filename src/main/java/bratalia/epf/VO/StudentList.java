/*
 * Pairs a student's ID and name with a selection flag, all three set in the constructor; the flag
 * is read through ischeck() and changed through setIscheck.
 */
package bratalia.epf.VO;

import java.io.Serializable;

public class StudentList implements Serializable{

	public String getStudent_ID() {
		return Student_ID;
	}

	public void setStudent_ID(String Student_ID) {
		this.Student_ID = Student_ID;
	}

	public String getStudent_Name() {
		return Student_Name;
	}

	public void setStudent_Name(String Student_Name) {
		this.Student_Name = Student_Name;
	}

	private String Student_ID;

	private String Student_Name;

	private boolean ischeck;

	/**
	 * ID comes before name and both are Strings, so swapped arguments compile without error.
	 */
	public StudentList(String _Student_ID, String _Student_Name,boolean _ischeck){
		Student_ID 		= _Student_ID;
		Student_Name	= _Student_Name;
		ischeck			= _ischeck;
	}

	public boolean ischeck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

}
