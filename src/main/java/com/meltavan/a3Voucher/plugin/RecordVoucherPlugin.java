/*
 * Makes vouchers from the grid rows on the bus. Rows are grouped by bill cGUID in first-seen
 * order. For each bill, the bill's cGUID is sent on the bus, the mounted IBeforeAction validators
 * run, and prepareOneVoucher builds its entries. A CodeException stops the loop and becomes a
 * MsgException naming that bill. Otherwise all entries go through mergeVouchers and then
 * recordVouchers.
 */
package com.meltavan.a3Voucher.plugin;

import com.meltavan.platform.bill.IBeforeAction;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3Common.busutil.ApUtil;
import com.meltavan.u3Common.busutil.MsgException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description : 生成凭证插件
 */
public class RecordVoucherPlugin extends AbstractRecordVoucherPlugin{
	
	/**
	 * Validators registered through mountPlugin; it stays null when none are mounted, and valid
	 * then checks nothing.
	 */
	private List<IBeforeAction> beforeaction = null;
	
	@Override
	public void doSubmitAction(AbstractForm abstractform, DataMsgBus msgbus) {
		
		//凭证合并时如果合并方式为外购入库单则更改生成凭证的交易类型
		setTranType(abstractform,msgbus);
		
		//取得单据表体
		List<Map> bizEntrys = (List<Map>)ApUtil.getValue(msgbus.getValue("grid"));
		// A missing or empty grid fails at once with the "voucher.no_voucher" code.
		if(bizEntrys == null || bizEntrys.isEmpty()){
			throw new CodeException("voucher.no_voucher");
		}
		
		// 1-based bill index passed to prepareOneVoucher, incremented once for each bill that is
		// attempted.
		int i = 1;//索引
		List<Map> allGlVouchers = new ArrayList<Map>();
		List<Map<String,Object>> glVouchers = null;
		
		// 按单据cGUID分组的表体条目
		Map<String,List<Map>> billBizEntrys = getBillcGUIDToEntryMap(bizEntrys);
		
		// 记录不能制作凭证的单据，登记单据名称和对应单据号
		StringBuffer failArr = new StringBuffer();
		for(String cGUID : billBizEntrys.keySet()){
			List<Map> bizEntrysOfBill = billBizEntrys.get(cGUID);
				
			//放入单据id以便校验时使用
			msgbus.send("cGUID", bizEntrysOfBill.get(0).get("cGUID"));
			
			try {
				valid(abstractform,msgbus);//由于其它模块实现此接口，所以校验不在主控制器中实现
				//针对每一条物料明细，生成凭证分录信息
				glVouchers = prepareOneVoucher(bizEntrysOfBill,i++,msgbus);//存储 
				
				if(glVouchers != null){
					allGlVouchers.addAll(glVouchers);
				}
			} catch (CodeException e) {
				failArr.append("单据（"+bizEntrysOfBill.get(0).get("cVouCode")+"）：" + e.getMessage());
				// The loop stops at the first failing bill, so the message lists only that bill,
				// and nothing is merged or recorded.
				break;
			}
		}
		
		if(! "".equals(failArr.toString())){//如有单据不能制作凭证，将不能记账
			throw new MsgException("以下单据不能制作凭证："+"\n"+failArr.toString());
		}
		
		//合并凭证
		allGlVouchers = mergeVouchers(allGlVouchers,msgbus);
		//记账
		recordVouchers(allGlVouchers,abstractform,msgbus);
	}
	
	private void setTranType(AbstractForm abstractform, DataMsgBus msgbus) {
		String cSAVoucherType = msgbus.getString("cSAVoucherType");//凭证分类
		String saVoucherMerge = msgbus.getString("saVoucherMerge");//合并方式
		// Only category "3" with merge mode "0" switches iTranType to 1150.
		if("3".equals(cSAVoucherType)){
			if("0".equals(saVoucherMerge)){
			    abstractform.updateWidgetValue("iTranType", "1150");//生成凭证的交易类型		
			}
		}
	}
	
	/**
	 * 校验是否符合记账条件<br />
	 * 可在其它记账内通过DataMsgBus的send方法返回错误代码。<br />
	 */
	protected void valid(AbstractForm abstractform, DataMsgBus msgbus){
		if(beforeaction != null && ! beforeaction.isEmpty()){
			StringBuffer msg = new StringBuffer();
			for(IBeforeAction ba : beforeaction){
				boolean isPass = ba.doBeforeAction(msgbus);//可能会出现附加出错的信息
				if(! isPass){
					// Each failing validator adds the "msg" value it left on the bus, e.g. " ●
					// 该单据已生成了凭证！;".
					msg.append(" ● " + msgbus.getString("msg") + ";");
				}
			}
			if(! "".equals(msg.toString())){
				throw new MsgException(msg.toString());//校验未通过则抛出异常
			}
		}
	}
	
	private Map<String,List<Map>> getBillcGUIDToEntryMap(List<Map> bizEntrys){
		// LinkedHashMap keeps bills in first-seen order, e.g. rows A1, B1, A2 group as A:[A1, A2],
		// B:[B1].
		Map<String,List<Map>> billBizEntrys = new LinkedHashMap<String,List<Map>>();
		for(Map me : bizEntrys){
			String cGUID = me.get("cGUID").toString();
			List<Map> bizEntrysOfBill = billBizEntrys.get(cGUID);
			if(bizEntrysOfBill == null){
				bizEntrysOfBill = new ArrayList<Map>();
				billBizEntrys.put(cGUID,bizEntrysOfBill);
			}
			bizEntrysOfBill.add(me);
		}
		return billBizEntrys;
	}
	
	@Override
	public void mountPlugin(Object plugin) {
		// The parent still receives every plugin, and IBeforeAction plugins are also kept for
		// valid.
		super.mountPlugin(plugin);
		if(plugin instanceof IBeforeAction){
			if(beforeaction == null){
				beforeaction = new ArrayList<IBeforeAction>();
			}
			beforeaction.add((IBeforeAction)plugin);
		}
	}
}
