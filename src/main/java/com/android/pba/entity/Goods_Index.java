package com.android.pba.entity;

import java.io.Serializable;

/**
 * A parameter line of a goods item (GoodsInfo.params). No built code reads its fields, so it holds
 * none; GoodsInfo is Serializable, so this is too.
 */
public class Goods_Index implements Serializable {
	private static final long serialVersionUID = 1L;
}
