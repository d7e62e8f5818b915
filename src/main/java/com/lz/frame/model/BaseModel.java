/*
 * The shared base for LitePal-persisted models, which are also Java-serializable.
 */
package com.lz.frame.model;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class BaseModel extends DataSupport implements Serializable {
	
}
