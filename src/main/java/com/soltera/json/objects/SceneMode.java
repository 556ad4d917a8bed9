/*
 * Serializable Gson holder for one scene, sent to and read from the server and passed between
 * screens. clone builds a separate instance field by field, so editing the copy leaves the
 * original as it was.
 */
package com.soltera.json.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 情景模式
 */
public class SceneMode implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Empty for a scene not yet saved; the server gives the id.
	 */
	@Expose
	protected String id = "";
	@Expose
	protected String name = "";
	/**
	 * Index of the scene picture, 0 to 15.
	 */
	@Expose
	protected int imageno = 0;
	@Expose
	protected int order = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImageno() {
		return imageno;
	}

	public void setImageno(int imageno) {
		this.imageno = imageno;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public SceneMode clone() {
		// A null id or name is not copied, so the clone keeps its empty default instead of null.
		SceneMode clone = new SceneMode();
		if (id != null)
			clone.setId(id.substring(0));
		if (name != null)
			clone.setName(name.substring(0));
		clone.setImageno(imageno);
		clone.setOrder(order);

		return clone;
	}

}
