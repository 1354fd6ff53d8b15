/*
 * Serializable description of a program: its department, id, name, width, height, version fields,
 * total size and the list of Layers it contains.
 */
package com.dordador.contract.model;

import java.io.Serializable;
import java.util.List;

public class Program_dto implements Serializable {

	private static final long serialVersionUID = -164541420953305582L;
	public String departmentId;
	public String id;
	public String name;
	public int width;
	public int height;
	public boolean playSourceOnTime;
	public int __v;
	public long totalSize;
	public int version ;
	public List<Layer> layers;
}
