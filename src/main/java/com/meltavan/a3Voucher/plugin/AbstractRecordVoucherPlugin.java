/*
 * Base for plugins that turn source bills into accounting vouchers in three stages: prepare, merge
 * and record. Mounted extensions are sorted by type into three groups: prepare handlers keyed by
 * each comma-separated name, merge handlers keyed by name, and an ordered list of record adaptors.
 * One extension can land in several groups. Subclasses call prepareOneVoucher per bill group, then
 * mergeVouchers on the collected list, then recordVouchers, with the DataMsgBus carrying the merge
 * settings between the stages. Prepared entries on accounts that have a currency get their
 * foreign-currency amount recomputed from the local amount and the current rate.
 */
package com.meltavan.a3Voucher.plugin;

import com.meltavan.a3Voucher.common.MergeVoucher;
import com.meltavan.a3Voucher.util.CollectionUtil;
import com.meltavan.a3Voucher.util.RateUtil;
import com.meltavan.platform.core.ExtendPoint;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.util.MathUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3Common.busutil.ApUtil;
import com.meltavan.u3Common.busutil.MsgException;
import com.meltavan.u3Common.plugin.ValidatePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Description: 制证插件基类</p>
 */ 
public abstract class AbstractRecordVoucherPlugin extends ValidatePlugin implements ExtendPoint, SubmitListener {
    
	private static Log log = LogFactory.getLog(AbstractRecordVoucherPlugin.class);
	/**
	 * Keyed by each name from getName split on commas, so one handler can serve several systems; a
	 * later handler with the same name replaces the earlier one.
	 */
	private Map<String, PrepareVoucher> prepareVouchers = new HashMap<String, PrepareVoucher>();
	private Map<String, MergeVoucher> mergeVouchers = new HashMap<String, MergeVoucher>();
	/**
	 * Adaptors run in mount order, and each one receives the same voucher list.
	 */
	private List<RecordVoucherAdaptor> recordVoucherAdaptors = new ArrayList<RecordVoucherAdaptor>();

	@Override
    public void mountPlugin(Object extension) {
        super.mountPlugin(extension);
        if(extension instanceof PrepareVoucher){
        	PrepareVoucher pv = (PrepareVoucher)extension;
    		String name = pv.getName();
    		// A name such as "AP,AR" registers the handler under both "AP" and "AR".
    		String[] names = name.split(",");
    		for(String n : names){
    			prepareVouchers.put(n, pv);
    		}
        }
        if(extension instanceof MergeVoucher){
        	MergeVoucher mv = (MergeVoucher)extension;
    		String name = mv.getName();
    		mergeVouchers.put(name, mv);
        }
        if(extension instanceof RecordVoucherAdaptor){
        	recordVoucherAdaptors.add((RecordVoucherAdaptor) extension);
        }
    }
	
	public PrepareVoucher getPrepareVoucher(String sysName){
		return prepareVouchers.get(sysName);
	}
	
	public MergeVoucher getMergeVoucher(String name){
		return mergeVouchers.get(name);
	}
	
	/**
	 * Only cGUID and SYSNAME must be present; cVouTypeName is read just for the debug log and may
	 * be null, and no only labels the log lines.
	 */
	protected boolean isAvailable(Map bill, int no) {
		if (bill.get("cGUID") == null) {
			log.info("The No." + no + " bill isn't available because the cGUID is null!");
			return false;
		}
		if (bill.get("SYSNAME") == null) {
			log.info("The No." + no + " bill isn't available because the sysName is null!");
			return false;
		}
		
		String cGUID = CollectionUtil.getString(bill, "cGUID");
		String sysName = CollectionUtil.getString(bill, "SYSNAME");
		String voucherType = CollectionUtil.getString(bill, "cVouTypeName");
		
		log.debug("The information of No." + no + " bill: [cGUID:" + cGUID 
				+ ",sysName:" + sysName + ",cVouTypeName:" + voucherType+"]");
		return true;
	}

	@SuppressWarnings("unchecked")
	protected List<Map<String, Object>> prepareOneVoucher(List<Map> bills, int no, DataMsgBus dmb) {
		// Only the first bill is checked, and its SYSNAME picks the handler for the whole list; an
		// empty list throws IndexOutOfBoundsException.
		if(!isAvailable(bills.get(0),no)) return null;
		String sysName = CollectionUtil.getString(bills.get(0), "SYSNAME");
		PrepareVoucher prepareVoucher = getPrepareVoucher(sysName);
		if (prepareVoucher == null) {
			throw new MsgException("在数据准备阶段的["+sysName+"]的数据处理类未配置！");
		}
		// ApUtil's precision is set from the GL_Param_PriceDecLen preference before the handler
		// runs; a missing or non-numeric preference throws NumberFormatException.
		ApUtil.setPre(Integer.valueOf(Prefer.get("GL_Param_PriceDecLen")));
		List<Map<String, Object>> vouchers = prepareVoucher.doPrepareVoucher(bills, dmb);
		//外币金额处理
		for(Map<String,Object> m : vouchers){
			List<Map> entries = (List<Map>) m.get("entries");
			for(Map entry : entries){
				Object cAcctGUID = entry.get("cAcctGUID");
				// Entries without an account, or whose account row is missing or has no currency,
				// keep the foreign amount the handler gave them.
				if(cAcctGUID != null){
					Map account = ApUtil.loadMain("GL_Account", "cGUID", cAcctGUID.toString());
					if( account == null) continue;
					Object cCurGUID = account.get("cCurGUID");
					if(cCurGUID != null){
						String rate = RateUtil.getRate(cCurGUID.toString());
						// Only the side that already holds a foreign amount is recomputed, debit
						// first, as the local amount divided by the rate and rounded to two
						// places, so 700 at rate 7 gives 100.00; the matching local amount must
						// then be present and numeric.
						if(entry.get("iDebitAMT_F") != null){
							double iDebitAMT = Double.parseDouble(entry.get("iDebitAMT").toString());
							entry.put("iDebitAMT_F", MathUtil.round(iDebitAMT / Double.parseDouble(rate), 2));
						}else if(entry.get("iCreditAMT_F") != null){
							double iCreditAMT = Double.parseDouble(entry.get("iCreditAMT").toString());
							entry.put("iCreditAMT_F", MathUtil.round(iCreditAMT / Double.parseDouble(rate), 2));
						}
					}
				}
			}
		}
		
		return vouchers;
	}
	
	protected List<Map> mergeVouchers(List<Map> vouchers,DataMsgBus dmb) {
		// When saVoucherMerge is "0", the SAMERGE handler runs first with both flags false and its
		// returned list is ignored; the configured merge below still runs afterwards.
		if("0".equals(dmb.get("saVoucherMerge"))){//进销存凭证汇总
			getMergeVoucher("SAMERGE").doMergeVoucher(vouchers,false,false,dmb);
		}
		String methodOfMerge = dmb.getString("methodOfMerge");
		// With no merge method set, the list is returned unmerged.
		if (methodOfMerge == null) {
			return vouchers;
		}
		List whoNeed = (List) ApUtil.getValue(dmb.getValue("whoNeedMerge"));
		boolean isDebit = false;
		boolean isCredit = false;
		// The flags come from a substring search of the list's text, so any element containing
		// "debit" or "credit" sets the matching flag, and both flags can be set.
		if(whoNeed != null && whoNeed.toString().indexOf("debit") != -1){
			isDebit = true;
		}
		if(whoNeed != null && whoNeed.toString().indexOf("credit") != -1){
			isCredit = true;
		}
		MergeVoucher mergeVoucher = getMergeVoucher(methodOfMerge);
		if (mergeVoucher == null) {
			throw new MsgException("在数据汇总阶段的'"+methodOfMerge+"'的数据处理类未配置！");
		}
		return mergeVoucher.doMergeVoucher(vouchers, isDebit, isCredit, dmb);
	}
	
	protected void recordVouchers(List<Map> vouchers, AbstractForm form, DataMsgBus dmb){
		// Adaptors are checked before vouchers, so a setup with no adaptors reports that error
		// even when there are no vouchers.
		if(recordVoucherAdaptors.isEmpty()){
			throw new MsgException("未配置凭证接口适配器！");
		}
		if(vouchers == null || vouchers.isEmpty()){
			throw new MsgException("没有制作凭证的单据！\n");
		}
		for(RecordVoucherAdaptor rva : recordVoucherAdaptors){
        	rva.doRecordVoucher(vouchers, form, dmb);
        }
	}

}
