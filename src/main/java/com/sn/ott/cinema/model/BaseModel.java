/*
 * Marker interface with no methods, implemented by CategoryModel and ProgramModel.
 */
package com.sn.ott.cinema.model;

public interface BaseModel {
}
