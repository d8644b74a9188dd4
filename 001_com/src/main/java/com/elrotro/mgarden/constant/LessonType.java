/*
 * Each constant carries an ID string that toString returns, so MA prints as "16".
 */
package com.elrotro.mgarden.constant;

public enum LessonType{
    MA("16"),
    EN("14"),
    RZ("23"),
    LO("24");

    String lessonID;
    LessonType(String lessonID){
        this.lessonID = lessonID;
    }

    @Override
    public String toString() {
        return lessonID;
    }
}
