/*
 * Holds one student's record together with the class and term it belongs to, as eleven strings set
 * through the constructor and changeable one at a time through setters. Every field is a String,
 * so default Java serialization covers the whole object and an instance can be passed or stored as
 * one unit. Nothing is validated, so any field may be null or empty and callers must check before
 * use.
 */
package bratalia.epf.VO;

import java.io.Serializable;

public class BookCaseList implements Serializable{

    /**
     * Accessor names differ from field names: getRealYear and getYear read two separate fields,
     * Class_realYear and Class_year, and getRealClass and getStudentClass read Class_realClass and
     * Student_Class, so choose by the field behind each accessor.
     */
    public  String getRealYear() {
        return Class_realYear;
    }

    public  void setRealYear(String _Class_realYear) {
        Class_realYear = _Class_realYear;
    }


    /**
     * The semester is stored in Class_semester even though this accessor has no Class prefix.
     */
    public  String getSemester() {
        return Class_semester;
    }

    public  void setSemester(String _semester) {
        Class_semester = _semester;
    }

    public  String getYear() {
        return Class_year;
    }

    public  void setYear(String _Class_year) {
        Class_year = _Class_year;
    }

    public  String getRealClass() {
        return Class_realClass;
    }

    public  void setRealClass(String _Class_realClass) {
        Class_realClass = _Class_realClass;
    }

    public  String getStudentClass() {
        return Student_Class;
    }

    public  void setStudentClass(String _Student_Class) {
        Student_Class = _Student_Class;
    }

    public  String getStudentID() {
        return Student_id;
    }

    public  void setStudentID(String _Student_id) {
        Student_id = _Student_id;
    }

    public  String getStudentFirstName() {
        return Student_first_name;
    }

    public  void setStudentFirstName(String _Student_first_name) {
        Student_first_name = _Student_first_name;
    }

    public  String getStudentMugShot() {
        return Student_mug_shot;
    }

    public  void setStudentMugShot(String _Student_mug_shot) {
        Student_mug_shot = _Student_mug_shot;
    }

    public  String getStudentSerialNumber() {
        return Student_serial_number;
    }

    public  void setStudentSerialNumber(String _Student_serial_number) {
        Student_serial_number = _Student_serial_number;
    }

    public  String getStudentGender() {
        return Student_gender;
    }

    public  void setStudentGender(String _Student_gender) {
        Student_gender = _Student_gender;
    }

    public  String getStudentBookLink() {
        return Student_bookLink;
    }

    public  void setStudentBookLink(String _Student_bookLink) {
        Student_bookLink = _Student_bookLink;
    }

    private  String Class_realYear;

    private  String Class_semester;

    private  String Class_year;

    private  String Class_realClass;

    private  String Student_Class;

    private  String Student_id;

    private  String Student_first_name;

    private  String Student_mug_shot;

    private  String Student_serial_number;

    private  String Student_gender;

    private  String Student_bookLink;

    /**
     * Arguments map by position in this order: realYear, semester, year, realClass, studentClass,
     * id, firstName, mugShot, serialNumber, gender, bookLink. Since all eleven are Strings,
     * swapping two still compiles and silently misfiles the data.
     */
    public BookCaseList(String _Class_realYear,  String _semester, String _Class_year,String _Class_realClass, String _Student_Class, String _Student_id,String _Student_first_name, String _Student_mug_shot, String _Student_serial_number, String _Student_gender,String _Student_bookLink ) {
        Class_realYear = _Class_realYear;
        Class_semester = _semester;
        Class_year= _Class_year;
        Class_realClass = _Class_realClass;
        Student_Class = _Student_Class;
        Student_id = _Student_id;
        Student_first_name = _Student_first_name;
        Student_mug_shot =_Student_mug_shot;
        Student_serial_number = _Student_serial_number;
        Student_gender = _Student_gender ;
        Student_bookLink = _Student_bookLink;
    }
}
