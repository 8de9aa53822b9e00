package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class StudentInfo implements Serializable {

    private String grade = "";
    private String studentId = "";
    private String studentName = "";

    public String getGrade() {
        return grade;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }
}
