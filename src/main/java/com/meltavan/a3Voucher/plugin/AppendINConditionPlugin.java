/*
 * Before a query runs, appends IN and NOT IN filters to the raw SQL, one for each configured field
 * name whose value list is on the DataMsgBus. setValue fills the field names from the "in" and
 * "notin" attributes, split on semicolons. Each value becomes a string literal with any embedded
 * single quotes doubled.
 */
package com.meltavan.a3Voucher.plugin;

import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.query.IBeforeQuery;
import com.meltavan.platform.view.DataMsgBus;

import java.util.Arrays;
import java.util.List;

/**
 * <p>Description: 追加IN查询条件插件</p>
 */

public class AppendINConditionPlugin extends Plugin implements IBeforeQuery {

    private String[] inConditions, notInConditions;
    
    public SqlInfo doBeforeQuery(SqlInfo sqlInfo, DataMsgBus dmb) {
        StringBuffer sql = new StringBuffer(sqlInfo.getRawSql());
        if(inConditions != null){
            for(String inCondition : inConditions){
            	// For IN fields only, convertParam first syncs the list with its comma-joined
            	// "String" twin on the bus, so a field supplied only as text still produces a
            	// list.
            	convertParam(dmb,inCondition);
            	List inValues = dmb.getList(inCondition);
            	if(inValues != null){
            		sql.append(" and ").append(inCondition).append(" in (");
            		int index = 0;
            		for(Object value : inValues){
            			// The last value closes the parenthesis; values a and b give " and f in
            			// ('a','b')".
            			if(index == inValues.size() - 1){
            				sql.append("'").append(quote(value)).append("')");
            			}else{
            				sql.append("'").append(quote(value)).append("',");
            			}
            			index++;
            		}
            	}
            }
        }
        if(notInConditions != null){
        	for(String notInCondition : notInConditions){
        		List inValues = dmb.getList(notInCondition);
        		if(inValues == null) continue;
        		// NOT IN fields are prefixed with the alias d. and skip convertParam, so only a
        		// list already on the bus is used.
        		sql.append(" and d.").append(notInCondition).append(" not in (");
        		int index = 0;
        		for(Object value : inValues){
        			if(index == inValues.size() - 1){
        				sql.append("'").append(quote(value)).append("')");
        			}else{
        				sql.append("'").append(quote(value)).append("',");
        			}
        			index++;
        		}
        	}
        }
        return new SqlInfo(sql.toString());
    }

    //转义单引号,防止值中断SQL字符串字面量
    private static String quote(Object value){
    	return String.valueOf(value).replace("'", "''");
    }
    
	public void setValue(String attr, String value) {
		if("in".equals(attr)){
			inConditions = value.split(";");
		}else if("notin".equals(attr)){
			notInConditions = value.split(";");
		}
	}
	
	private void convertParam(DataMsgBus dmb,String param){
		List list = dmb.getList(param);
		// When no text twin exists, one is built from the list, such as "a,b," with the trailing
		// comma kept.
		if (dmb.getString(param+"String") == null) {
			if (list == null) return;
			String str = "";
			for (Object o : list) {
				str += o + ",";
			}
			dmb.send(param+"String", str);
		}
		// A missing or empty list is rebuilt by splitting the text twin; the trailing comma adds
		// no empty element because split drops trailing empty strings.
		if (list == null || list.isEmpty()) {
			dmb.send(param, Arrays.asList(dmb.getString(param+"String").split(",")));
		}
	}
}
