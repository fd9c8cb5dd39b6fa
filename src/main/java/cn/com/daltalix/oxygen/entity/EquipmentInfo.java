/*
 * ORMLite entity for a device entry; the caller supplies id as the primary key, and the database
 * does not generate it.
 */
package cn.com.daltalix.oxygen.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class EquipmentInfo {

	@DatabaseField(id = true)
	public int id;
	@DatabaseField
	public String device_no;
	@DatabaseField
	public String name;
	/**
	 * This field is not annotated, so ORMLite neither stores nor loads it; it exists only in
	 * memory.
	 */
	public String add_time;

	public EquipmentInfo (int id , String device_no ,String name ,String add_time){
		this.id =id;
		this.device_no = device_no;
		this.name =name;
		this.add_time =add_time;
	}

	public EquipmentInfo (){}
}
