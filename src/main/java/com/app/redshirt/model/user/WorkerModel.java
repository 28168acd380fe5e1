/*
 * Pairs one Page with an ArrayList of Worker; both start null, and the getter returns the same
 * list that was set, so changes made through it show here.
 */
package com.app.redshirt.model.user;

import com.app.redshirt.model.common.Page;

import java.util.ArrayList;

/**
 * 同事列表分页类
 */
public class WorkerModel {

	private Page page;//分页
	private ArrayList<Worker> workerInfoList;// 数据列表
	
	public Page getPage() {
		return page;
	}
	public void setPage(Page page) {
		this.page = page;
	}
	public ArrayList<Worker> getWorkerInfoList() {
		return workerInfoList;
	}
	public void setWorkerInfoList(ArrayList<Worker> workerInfoList) {
		this.workerInfoList = workerInfoList;
	}
	
	
}
