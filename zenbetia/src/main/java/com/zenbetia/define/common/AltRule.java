/*
 * Holds the line and node altitude rules of one net and works out, for a rule at a given index,
 * its mode, a field='value' filter string and the field names to read. The mode decides everything
 * else: a rule with all four depth and ground fields set is Depth_groundAlt, one with both pipe
 * altitude fields set is PipeAlt, otherwise Null. getLineFlds and getNodeFlds call the mode
 * methods and pick field names by the result. The two lists are package-private and are filled by
 * DbMetaInfo.getAltRuleObj.
 */
package com.zenbetia.define.common;

import com.zenbetia.define.enums.EnumAltRuleMode;

import java.util.ArrayList;
import java.util.List;

public class AltRule {
	/**
	 * Package-private so DbMetaInfo in the same package can append parsed rules; the lists start
	 * empty and are never null here.
	 */
	List<LineAltRule> lineAltRules=new ArrayList<>();
	List<NodeAltRule> nodeAltRules=new ArrayList<>();

	public boolean isEmpty(){
		if(lineAltRules.size()>0 || nodeAltRules.size()>0)
			return false;
		return true;
	}

	public int getLineAltRuleCount(){
		return lineAltRules.size();
	}

	public int getNodeAltRuleCount(){
		return nodeAltRules.size();
	}

	/**
	 * An empty list gives null, but on a non-empty list the index goes straight to List.get, so an
	 * index out of range throws IndexOutOfBoundsException instead of returning null.
	 */
	public LineAltRule getLineAltRule(int index){
		if(lineAltRules.size()<=0)return null;
		return lineAltRules.get(index);
	}

	public NodeAltRule getNodeAltRule(int index){
		if(nodeAltRules.size()<=0)return null;
		return nodeAltRules.get(index);
	}

	public EnumAltRuleMode getLineAltRuleMode(int index){
		if(lineAltRules.size()<=0)return EnumAltRuleMode.Null;

		LineAltRule rule = lineAltRules.get(index);
		// Depth and ground fields are tested first, so a rule that fills both sets is
		// Depth_groundAlt. Empty strings count as unset, so a rule with endGroundAlt="" falls
		// through to the pipe test.
		if (rule.startDepth != null && !rule.startDepth.isEmpty() &&
				rule.endDepth != null && !rule.endDepth.isEmpty() &&
				rule.startGroundAlt != null && !rule.startGroundAlt.isEmpty() &&
				rule.endGroundAlt != null && !rule.endGroundAlt.isEmpty()
		)
			return EnumAltRuleMode.Depth_groundAlt;
		else if (rule.startPipeAlt != null && !rule.startPipeAlt.isEmpty() &&
				rule.endPipeAlt != null && !rule.endPipeAlt.isEmpty()
		)
			return EnumAltRuleMode.PipeAlt;

		return EnumAltRuleMode.Null;
	}

	/**
	 * Same choice as for lines with one field per end: depth plus groundAlt wins over alt, and a
	 * rule with none of them is Null.
	 */
	public EnumAltRuleMode getNodeAltRuleMode(int index){
		if(nodeAltRules.size()<=0)return EnumAltRuleMode.Null;

		NodeAltRule rule = nodeAltRules.get(index);
		if (rule.depth != null && !rule.depth.isEmpty() &&
				rule.groundAlt != null && !rule.groundAlt.isEmpty()
		)
			return EnumAltRuleMode.Depth_groundAlt;
		else if (rule.alt != null && !rule.alt.isEmpty())
			return EnumAltRuleMode.PipeAlt;

		return EnumAltRuleMode.Null;
	}

	/**
	 * Returns "" when there are no rules or either classField or fieldValue is null or empty. For
	 * example classField "TYPE" and fieldValue "WS" give TYPE='WS'.
	 */
	public String getLineClassWhere( int index){
		if(lineAltRules.size()<=0)return "";
		LineAltRule rule = lineAltRules.get(index);
		if (rule.classField == null || rule.classField.isEmpty())return "";
		if (rule.fieldValue == null || rule.fieldValue.isEmpty())return "";
		return String.format("%s='%s'", rule.classField, rule.fieldValue);
	}

	public String getNodeClassWhere( int index){
		if(nodeAltRules.size()<=0)return "";
		NodeAltRule rule = nodeAltRules.get(index);
		if (rule.classField == null || rule.classField.isEmpty())return "";
		if (rule.fieldValue == null || rule.fieldValue.isEmpty())return "";
		return String.format("%s='%s'", rule.classField, rule.fieldValue);
	}

	/**
	 * Returns null when there are no line rules, but an empty list for a Null-mode rule without a
	 * diameter. Names come in a fixed order: diameter if set, then either startDepth, endDepth,
	 * startGroundAlt, endGroundAlt or startPipeAlt, endPipeAlt. So a pipe rule with diameter "D"
	 * gives [D, SPA, EPA], and the same rule without a diameter gives [SPA, EPA]; positions shift
	 * with the diameter.
	 */
	public List<String> getLineFlds(int index){
		if(lineAltRules.size()<=0)return null;
		LineAltRule lineAltRule = getLineAltRule(index);
		List<String> listFlds = new ArrayList<>();
		//直径、开始深度,终止深度
		String stringVal;
		//直径
		if ((stringVal= lineAltRule.diameter) != null && !stringVal.isEmpty())
			listFlds.add(stringVal);

		// The mode test already required every field of the chosen branch to be non-empty, so the
		// depth branch always adds four names and the pipe branch two.
		EnumAltRuleMode ruleMode = getLineAltRuleMode(index);
		switch (ruleMode){
			case Depth_groundAlt:
				//深度
				if ((stringVal= lineAltRule.startDepth) != null && !stringVal.isEmpty())
					listFlds.add(stringVal);
				if ((stringVal= lineAltRule.endDepth) != null && !stringVal.isEmpty())
					listFlds.add(stringVal);
				//地面高程
				if ((stringVal= lineAltRule.startGroundAlt) != null && !stringVal.isEmpty())
					listFlds.add(stringVal);
				if ((stringVal= lineAltRule.endGroundAlt) != null && !stringVal.isEmpty())
					listFlds.add(stringVal);
				break;
			case PipeAlt:
				//管线高程
				if ((stringVal= lineAltRule.startPipeAlt) != null && !stringVal.isEmpty())
					listFlds.add(stringVal);
				if ((stringVal= lineAltRule.endPipeAlt) != null && !stringVal.isEmpty())
					listFlds.add(stringVal);
				break;
			default:
				break;
		}

		return listFlds;
	}

	/**
	 * Node rules have no diameter: Depth_groundAlt yields [depth, groundAlt], PipeAlt yields
	 * [alt], Null yields an empty list, and no node rules yields null.
	 */
	public List<String> getNodeFlds(int index){
		if(nodeAltRules.size()<=0)return null;
		NodeAltRule nodeAltRule = getNodeAltRule(index);
		List<String> listFlds = new ArrayList<>();
		String stringVal;

		EnumAltRuleMode ruleMode = getNodeAltRuleMode(index);
		switch (ruleMode){
			case Depth_groundAlt:
				if ((stringVal= nodeAltRule.depth) != null && !stringVal.isEmpty())
					listFlds.add(stringVal);
				if ((stringVal= nodeAltRule.groundAlt) != null && !stringVal.isEmpty())
					listFlds.add(stringVal);
				break;
			case PipeAlt:
				if ((stringVal= nodeAltRule.alt) != null && !stringVal.isEmpty())
					listFlds.add(stringVal);
				break;
			default:
				break;
		}

		return listFlds;
	}

}
