/*
 * An empty model class that is stored through LitePal because it extends BaseModel.
 */
package com.lz.frame.model;

public class Ad extends BaseModel {
	
}
