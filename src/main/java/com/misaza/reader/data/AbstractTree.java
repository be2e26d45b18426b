/*
 * Builds a tree in which each node links itself to its parent when constructed: it takes the
 * parent's level plus one and is appended to the parent's child list, which is created on first
 * add. Readers get a snapshot copy of the children, so iterating it is unaffected by later adds.
 */
package com.misaza.reader.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractTree {

	public int level;
	private volatile List<AbstractTree> currentSubTrees;
	public AbstractTree parent;
	
	protected AbstractTree() {
		this(null);
	}

	protected AbstractTree(AbstractTree parent) {

		init(parent);
	}

	private void init(AbstractTree parent) {
		this.parent = parent;
		level = 0;
		if (parent != null) {
			level = parent.level + 1;
			parent.addSubtree(this);
		}
	}

	final synchronized void addSubtree(AbstractTree subtree) {
		// Created under the method lock, so two concurrent first adds cannot each install a list.
		if (currentSubTrees == null) {
			currentSubTrees = Collections.synchronizedList(new ArrayList<AbstractTree>());
		}
		synchronized (currentSubTrees) {
			currentSubTrees.add(subtree);
		}
	}
	
	public final void clearSubTree(){
		if(currentSubTrees != null){
			currentSubTrees.clear();
		}
	}

	public final int getSize() {
		if (currentSubTrees == null) {
			return 0;
		}
		return currentSubTrees.size();
	}

	/**
	 * 是否有子节点
	 */
	public final boolean hasChildren() {
		return (currentSubTrees != null) && (!currentSubTrees.isEmpty());
	}

	/**
	 * This code works properly while the list changes concurrently.
	 */
	public List<AbstractTree> subtrees() {
		if (currentSubTrees != null) {
			synchronized (currentSubTrees) {
				return new ArrayList<AbstractTree>(currentSubTrees);
			}
		}
		return Collections.emptyList();
	}

}
