/*
 * Builds voucher import XML as text. GenVoucherXml wraps one or several voucher maps in a PzInfo
 * root. For each voucher it writes a header from the map's own keys, a body with one entry element
 * per map in "entries", and a fixed config block. Values pass through xml() for escaping and dates
 * through formatDate, and indentation comes from tab(). The "bills" and "billLines" keys read here
 * are the ones VoucherUtil sets.
 */
package com.meltavan.a3Voucher.util;

import com.meltavan.platform.util.DateUtil;
import com.meltavan.u3Common.busutil.ApUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 凭证生成的XML文件
 */

public class VoucherXmlGen {
	private static  String enter = "\n";

	private static  String tab = "\t";
	
	/**
	 * Repeats the tab character i times, and a count of zero or less gives "". Example: tab(3) is
	 * three tabs, one per nesting level.
	 */
	private static String tab(int i){
		String result = "";
		
		for(int x = 0 ; x <i; x++){
			result += tab;
		}
		
		return result;
	}
	public static String GenVoucherXml(Map<String,Object> vou){
		StringBuffer sb = new StringBuffer();
		
		// The declaration names gb2312, so the string must be encoded in that charset when written
		// to bytes for the declaration to hold.
		sb.append("<?xml version=\"1.0\" encoding=\"gb2312\" ?>"+enter);
		sb.append("<PzInfo product_num='A3'>"+enter);
		sb.append(tab(1)+"<voucher>"+enter);
		
		sb.append(getHead(vou) + enter);
		sb.append(getBody(vou) + enter);
		sb.append(getConfig(vou) + enter);
		
		sb.append(tab(1)+"</voucher>"+enter);
		
		sb.append("</PzInfo>");
		
		return sb.toString();
	}
	
	/**
	 * An empty list still yields a PzInfo root with no voucher elements. Each voucher gets the
	 * same three sections as in the single-voucher form.
	 */
	public static String GenVoucherXml(List<Map> vous){
		StringBuffer sb = new StringBuffer();
		
		sb.append("<?xml version=\"1.0\" encoding=\"gb2312\" ?>"+enter);
		sb.append("<PzInfo product_num='A3'>"+enter);
		for(Map<String,Object> vou : vous){
			sb.append(tab(1)+"<voucher>"+enter);
			sb.append(getHead(vou) + enter);
			sb.append(getBody(vou) + enter);
			sb.append(getConfig(vou) + enter);
			sb.append(tab(1)+"</voucher>"+enter);
		}
		
		sb.append("</PzInfo>");
		
		return sb.toString();
	}
	
	private static String getHead(Map<String,Object> vou){
		StringBuffer sb = new StringBuffer();
		
		sb.append(tab(2)+"<voucher_header>"+enter);
		
		// Missing header values are written as empty elements. The enter element joins the creator
		// GUID and name with "^": for example "a1" and "b" give "a1^b".
		sb.append(tab(3)+"<voucher_type>").append(xml(vou.get("cVouTypeGUID"))).append("</voucher_type>"+enter);
		sb.append(tab(3)+"<tran_type>").append(xml(vou.get("iTranType"))).append("</tran_type>"+enter);
		sb.append(tab(3)+"<enter>").append(xml(vou.get("cCreatorGUID"))).append("^").append(xml(vou.get("cCreatorName"))).append("</enter>"+enter);
		sb.append(tab(3)+"<date>").append(formatDate(vou.get("dVouDate"))).append("</date>"+enter);
		sb.append(tab(3)+"<cashier></cashier>"+enter);
		sb.append(tab(3)+"<systype>").append(xml(vou.get("cSysType"))).append("</systype>"+enter);
		sb.append(tab(3)+"<attachment_number>").append(xml(vou.get("iAffix"))).append("</attachment_number>"+enter);
		sb.append(tab(3)+"<remark>").append(xml(vou.get("cRemark"))).append("</remark>"+enter);
		sb.append(tab(3)+"<genTranfVoucher></genTranfVoucher>"+enter);
		// bills may be one Map or a List of maps. Anything else yields "", so no bills element is
		// written.
		sb.append(getBills(vou.get("bills")));
		
		sb.append(tab(2)+"</voucher_header>"+enter);
		
		return sb.toString();
	}
	
	/**
	 * Escapes the five XML special characters so values fit in element text and double-quoted
	 * attributes. Null becomes "".
	 */
	private static String xml(Object value){
		String s = value == null ? "" : String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * The value must be a java.util.Date or the cast fails. A new formatter is made on each call,
	 * so SimpleDateFormat, which is not thread-safe, is never shared. The output is a four-digit
	 * year, two-digit month and two-digit day joined by hyphens.
	 */
	private  static String formatDate(Object date){
		if(date == null)
			return "";
		
		
		SimpleDateFormat df = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);//设置日期格式
		df.applyPattern("yyyy-MM-dd");
		return df.format((Date)date);
	}
	
	/**
	 * Writes one bill element whose timeStamp and type attributes come from billTimeStamp and
	 * billType and whose text is billGUID. Absent keys give empty attributes or text.
	 */
	private static String getBills(Map<String,String> bill){
		StringBuffer sb = new StringBuffer();
		sb.append(tab(4)+"<bills>"+enter);
		sb.append(tab(5)+"<bill timeStamp=\""+xml(bill.get("billTimeStamp"))+"\" type=\""+xml(bill.get("billType"))+"\">"+xml(bill.get("billGUID"))+"</bill>"+enter);
		sb.append(tab(4)+"</bills>"+enter);
		return sb.toString();
	}	
	private static String getBills(List<Map<String,String>> bills){
		StringBuffer sb = new StringBuffer();
		sb.append(tab(4)+"<bills>"+enter);
		
		for(Map<String,String> bill : bills){
			sb.append(tab(5)+"<bill timeStamp=\""+xml(bill.get("billTimeStamp"))+"\" type=\""+xml(bill.get("billType"))+"\">"+xml(bill.get("billGUID"))+"</bill>"+enter);
		}
		
		sb.append(tab(4)+"</bills>"+enter);
		return sb.toString();
	}
	
	/**
	 * getHead passes an Object, so Java picks this overload at compile time. The instanceof checks
	 * then hand off to the Map or List form, and null or any other type gives "".
	 */
	private static String getBills(Object bill){
		String ret = "";
		if(bill instanceof Map)
			ret=getBills((Map<String,String>)bill);
		if(bill instanceof List)
			ret=getBills((List<Map<String,String>>)bill);
			
		return ret;
	}
	
	private static String getBody(Map<String,Object> vou){
		StringBuffer sb = new StringBuffer();
		// Each map in entries yields one entry element with the same fixed child order. Missing
		// values become empty elements.
		List<Map> entries=(List<Map>)ApUtil.getValue(vou.get("entries")); 
		sb.append(tab(2)+"<voucher_body>"+enter);
			for(Map entry : entries){
				sb.append(tab(3)+"<entry>"+enter);
					sb.append(tab(4)+"<entry_id></entry_id>"+enter);
					sb.append(tab(4)+"<abstract>").append(xml(entry.get("cSummary"))).append("</abstract>"+enter);
					
					sb.append(tab(4)+"<account_code>").append(xml(entry.get("cAcctGUID"))).append("</account_code>"+enter);
					sb.append(tab(4)+"<currency>").append(xml(entry.get("cCurGUID"))).append("</currency>"+enter);
					sb.append(tab(4)+"<exchange_rate2>").append(xml(entry.get("iCurRate"))).append("</exchange_rate2>"+enter);
					sb.append(tab(4)+"<natural_debit_currency>").append(xml(entry.get("iDebitAMT"))).append("</natural_debit_currency>"+enter);
					sb.append(tab(4)+"<natural_credit_currency>").append(xml(entry.get("iCreditAMT"))).append("</natural_credit_currency>"+enter);
					sb.append(tab(4)+"<primary_debit_amount>").append(xml(entry.get("iDebitAMT_F"))).append("</primary_debit_amount>"+enter);
					sb.append(tab(4)+"<primary_credit_amount>").append(xml(entry.get("iCreditAMT_F"))).append("</primary_credit_amount>"+enter);
					sb.append(tab(4)+"<debit_quantity>").append(xml(entry.get("iDebitQTY"))).append("</debit_quantity>"+enter);
					sb.append(tab(4)+"<credit_quantity>").append(xml(entry.get("iCreditQTY"))).append("</credit_quantity>"+enter);
					sb.append(tab(4)+"<price>").append(xml(entry.get("iUnitPrice"))).append("</price>"+enter);
					sb.append(tab(4)+"<settlement>").append(xml(entry.get("cSettleTypeGUID"))).append("</settlement>"+enter);
					sb.append(tab(4)+"<document_id>").append(xml(entry.get("cSettleNo"))).append("</document_id>"+enter);
					sb.append(tab(4)+"<document_date>").append(xml(entry.get("dDocDate"))).append("</document_date>"+enter);
					sb.append(tab(4)+"<acctcheck_ywh>").append(xml(entry.get("cTranNo"))).append("</acctcheck_ywh>"+enter);
					// dTranDate is read through CollectionUtil.getDate and formatted by
					// DateUtil.date2Str. A missing date gives an empty element.
					Date tranDate = CollectionUtil.getDate(entry, "dTranDate");
					String tranDateText = tranDate == null ? "" : DateUtil.date2Str(tranDate);
					sb.append(tab(4)+"<acctcheck_ywrq>").append(xml(tranDateText)).append("</acctcheck_ywrq>"+enter);
					
					// The defaults keep both calls from getting null. An entry without auxiliary
					// gets no auxiliary_accounting element, while one without billLines still gets
					// an empty bill_lines element.
					sb.append(getAuxiliary(CollectionUtil.getMap(entry, "auxiliary", new HashMap<String, Object>())));
					sb.append(getBillLines(CollectionUtil.getList(entry, "billLines", new ArrayList<Map>())));
				sb.append(tab(3)+"</entry>"+enter);
			}
		sb.append(tab(2)+"</voucher_body>"+enter);
		
		
		return sb.toString();
		
	}
	
	private static String getAuxiliary(Map<String, Object> auxiliary){
		if (auxiliary == null || auxiliary.isEmpty()){
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append(tab(4)+"<auxiliary_accounting>"+enter);
		// Each key becomes an item's escaped name attribute. Item order follows the map's own
		// iteration order, so a HashMap gives no fixed order.
		for(String key : auxiliary.keySet()){
			sb.append(tab(5)+"<item name=\"").append(xml(key)).append("\">").append(xml(auxiliary.get(key))).append("</item>"+enter);
		}
		sb.append(tab(4)+"</auxiliary_accounting>"+enter);
		return sb.toString();
	}
	
	private static String getBillLines(List<Map> billLines){
		StringBuffer sb = new StringBuffer();
		sb.append(tab(4)+"<bill_lines>"+enter);
		// The billGUID and billLineGUID keys match the maps built by VoucherUtil's bill-line
		// helpers. An empty list gives an empty bill_lines element.
		for(Map entry:billLines){
		  	sb.append(tab(5)+"<bill_line>"+enter);
		  	sb.append(tab(6)+"<bill_guid>").append(xml(entry.get("billGUID"))).append("</bill_guid>"+enter);
		  	sb.append(tab(6)+"<bill_line_guid>").append(xml(entry.get("billLineGUID"))).append("</bill_line_guid>"+enter);
		  	sb.append(tab(5)+"</bill_line>"+enter);
		}
		sb.append(tab(4)+"</bill_lines>"+enter);
		return sb.toString();
	}
	
	/**
	 * The voucher map is not read, so every voucher gets the same three flags set to 1.
	 */
	private static String getConfig(Map<String,Object> vou){
		StringBuffer sb = new StringBuffer();
		
		sb.append(tab(2)+"<voucher_config>"+enter);
			sb.append(tab(3)+"<bvouchedit>1</bvouchedit>"+enter);
			sb.append(tab(3)+"<bvouchaddordele>1</bvouchaddordele>"+enter);
			sb.append(tab(3)+"<curcheck>1</curcheck>"+enter);
		sb.append(tab(2)+"</voucher_config>"+enter);
		
		return sb.toString();
	}
	
}
