/*
 * Builds the entry grid for voucher splitting from the selected bills. doSubmitAction first sets
 * the transaction type. It then collects "cGUID/cVouType" pairs, either from the "bills" value or
 * from a filtered, sorted list query. For each bill it loads the entries with the SQL id chosen by
 * bill type, and each entry map gets a remark, an account (GUID, code and name) and an account
 * type name before the whole list is written into the grid widget named by the "grid" setting.
 */
package com.meltavan.a3Voucher.plugin;

import com.meltavan.a3.business.scm_makvou.acctset.AccUtil;
import com.meltavan.a3Voucher.util.AcctUtil;
import com.meltavan.platform.core.Plugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.StringUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.u3.business.ia.iareport.plugin.CommonDynamicGridPlugin;
import com.meltavan.u3Common.busutil.ApUtil;
import com.meltavan.u3Common.plugin.CommonFilterPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description : 拆分单据插件
 */
public class BillSplitPlugin extends Plugin implements SubmitListener {
	
	/**
	 * getSqlIdByBillType searches these ids by substring, so each id must contain every bill type
	 * code it serves, e.g. "082" and "087" both select "a3voucher.prepareBill082087".
	 */
	private static final String[] BILL_ENTRYS_SEARCH_SQLIDS = { "a3voucher.prepareBill010012", "a3voucher.prepareBill020022025026",
			"a3voucher.prepareBill082087", "a3voucher.prepareBill081086", "a3voucher.prepareBill310320",
			"a3voucher.prepareBill040050", "a3voucher.prepareBill092", "a3voucher.prepareBill013014",
			"a3voucher.prepareBill023024", "a3voucher.prepareBill350", "a3voucher.prepareBill340" };

	/**
	 * Indexed by the numeric cAccountType, so position 0 is an unused placeholder and "4" maps to
	 * 应付.
	 */
	private static final String [] ACCOUNT_TYPE_MAP = {"","存货","税金","结算","应付","应收","对方","销售","收支"};
	
	/**
	 * One static AccUtil is shared by every instance of this plugin; it supplies material and
	 * opposite-account lookups.
	 */
	private static AccUtil iaAcctUtil = new AccUtil(DbSvr.getDbService(null));
	
	/**
	 * Grid widget that receives the built entry list; it stays null unless setValue("grid", ...)
	 * runs first.
	 */
	private String gridName;

	public void setValue(String key, String value) {
		if ("grid".equals(key)) {
			this.gridName = value;
		}
	}


	@Override
	public void doSubmitAction(AbstractForm abstractform, DataMsgBus msgbus) {
		setTranType(abstractform, msgbus);
		List<String> billsInfoList = getBillsInfoList(abstractform, msgbus);
		List<Map> voucherEntrysInfoList = new ArrayList<Map>();

		int i = 0;
		// The counter stops the loop once it reaches 101, so at most 101 bills are processed and
		// any further bills are silently skipped.
		for (String billsInfo : billsInfoList) {
			if(i++ > 100){
				break;
			}
			// Each item is "cGUID/cVouType", so index 1 is the bill type and index 0 is the header
			// id.
			String[] billInfos = billsInfo.split("/");
			voucherEntrysInfoList.addAll(getBillVoucherEntrysInfoList(billInfos[1],billInfos[0],msgbus.getString("cSAVoucherType")));
		}
		abstractform.updateWidgetValue(gridName, voucherEntrysInfoList);
	}

	/**
	 * Only voucher types "1" (1130) and "2" (1140) change iTranType; any other value leaves the
	 * widget as it is.
	 */
	private void setTranType(AbstractForm abstractform, DataMsgBus msgbus) {
		String type = msgbus.getString("cSAVoucherType");
		if ("1".equals(type)) {// 售货凭证
			abstractform.updateWidgetValue("iTranType", "1130");
		} else if ("2".equals(type)) {// 购货凭证
			abstractform.updateWidgetValue("iTranType", "1140");
		}
	}
	
	/**
	 * 查询出符合条件的单据
	 * @param abstractform
	 * @param msgbus
	 * @return <br>cGUID/cVouType
	 */
	private List<String> getBillsInfoList(AbstractForm abstractform, DataMsgBus msgbus) {
		List<String> billsInfoList = new ArrayList<String>();
		// With no makeType, the bills come straight from the "#"-separated "bills" value;
		// Arrays.asList gives a fixed-size list, which is only read afterwards.
		if(msgbus.getString("makeType") == null){
			String billsInfo = msgbus.getString("bills");
			billsInfoList = Arrays.asList(billsInfo.split("#"));
		}
		else{
			//sql中的部份必须保持跟汇总单据一至
			SqlInfo sqlInfo = SqlInfo.createWithId("a3_voucher.list");
			
			// The IN condition, the range filters and the grid sort are applied in this order to
			// the same SqlInfo, each step taking the previous result.
			AppendINConditionPlugin appPlugin = new AppendINConditionPlugin();
			appPlugin.setValue("in", "cVouType;cBusType");
			sqlInfo = appPlugin.doBeforeQuery(sqlInfo, msgbus);
			
			CommonFilterPlugin filter = new CommonFilterPlugin();
			filter.setValue("include", "cVouCodeLower;cVouCodeUpper;dVouDateLower;dVouDateUpper;cStoreCodeLower;cStoreCodeUpper;cDeptCodeLower;cDeptCodeUpper;cSupCodeLower;cSupCodeUpper;cCustCodeLower;cCustCodeUpper;cCreatorGUIDLower;cCreatorGUIDUpper;cAuditorGUIDLower;cAuditorGUIDUpper;");
			filter.setValue("join", "and");
			sqlInfo = filter.doBeforeQuery(sqlInfo, msgbus);
			
			CommonDynamicGridPlugin commonGridPlugin = new CommonDynamicGridPlugin();
			commonGridPlugin.setValue("formatFormId", "business_a3scm_a3Voucher_list_config_form");
			List<Map> gridFormats = commonGridPlugin.getFormatList(abstractform, msgbus);
			sqlInfo = commonGridPlugin.getSortSqlInfo(sqlInfo, gridFormats);
			
			List<Map> rows = DbSvr.getDbService(null).executeQuery(sqlInfo.getEso(msgbus));
			for(Map mp : rows){
				// Rows are turned into the same "cGUID/cVouType" form as the "bills" path, so
				// doSubmitAction can split both alike.
				billsInfoList.add(mp.get("cGUID").toString()+"/"+mp.get("cVouType").toString());
			}
		}
		
		return billsInfoList;
	}

	/**
	 * 根据单据类型、表头id、凭证分类查询单据分录，并补充摘要、科目及科目类型名称<br>
	 * cAccountType : 科目类型（1：存货 2：税金 3：结算 4：应付 5：应收 6：对方 7：销售 8：收支）<br>
	 * cAccountGUID : 科目主键<br>
	 * cAccountCode : 科目编号<br>
	 * cAccountName : 科目名称<br>
	 * cAccountTypeName : 科目类型名称<br>
	 * @param type 单据类型
	 * @param cGUID 表头id
	 * @param saVoucherType 凭证分类
	 * @return
	 */
	List<Map> getBillVoucherEntrysInfoList(String type, String cGUID, String saVoucherType) {
		DbSvr ds =DbSvr.getDbService(null);
		String sqlID = getSqlIdByBillType(type);
		List<Map> entries = null;
		// The substring test passes types 020, 022, 025, 026 and also 350; their SQL takes the
		// voucher category as a second parameter.
		if("020022025026".contains(type)||"350".equals(type)){
			entries = ds.queryForList(sqlID,new Object[]{ cGUID,saVoucherType});
		}
		else{
			entries = ds.queryForList(sqlID,new Object[]{ cGUID});
		}
		// The order matters: insertAccountInfo and insertAccountTypeName both read cAccountType,
		// and the enrichment writes into the entry maps in place.
		for(Map mp : entries){
			insertRemarkInfo(mp);
			insertAccountInfo(mp);
			insertAccountTypeName(mp);
		}
		return entries;
	}

	/**
	 * CO_TVType
	 * 根据cTranTypeGUID，查询出摘要规则。形如：
	 * cMatName,iStkQTY/1000
	 *	cMatName,cProjectFullName,iStkQTY,iAMT,cMatClassName,cMatSpec,cMatModel,cNote
	 *	@param cont
	 */
	private void insertRemarkInfo(Map<String,Object> cont) {
		// The remark rule is a comma-separated list of entry field names. Each present value is
		// joined with ", ". For example, rule "cMatName,iStkQTY" on an entry with cMatName "Steel"
		// and iStkQTY 5 gives "Steel, 5".
		String vouType = cont.get("cVouType").toString();
		/* 
		 * 根据单据类型查询摘要规则，得到摘要信息
		 */
		 
		 DbSvr ds = DbSvr.getDbService(null);
		 String remarkRule = ds.getStringResult("select cRemark from CO_TVType where cTranTypeGUID = ?",new Object[]{vouType});
		 String content = null;
		
		 StringBuffer sb = new StringBuffer();
		 if(remarkRule != null && !"".equals(remarkRule)){

			 String [] fields = remarkRule.split(",");
			 for(String s : fields){
				 if(cont.get(s) != null){
					 sb.append(cont.get(s)).append(", ");
				 }
			 } 
		 }
		 
		 // The last two characters, the trailing ", ", are cut off. With no rule, or no matching
		 // non-null fields, cRemark is set to null.
		 if(sb.length() != 0){
			 content = sb.substring(0, sb.length()-2);
		 }
		cont.put("cRemark", content);
	}

	/**
	 * 根据科目类型查询科目，写入cAccountGUID、cAccountCode、cAccountName<br>
		AccountType<br>
		1:存货<br>
		2:税金<br>
		3:结算<br>
		4:应付<br>
		5:应收<br>
		6:对方<br>
		7:销售<br>
		8:收支<br>
	 */
	private void insertAccountInfo(Map<String, Object> datas){
		
		// Each cAccountType branch sets accountGUID in its own way; type values outside "1"–"8"
		// leave it null.
		String accountGUID = null;
		
		//"科目类型cAccountType（1：存货 2：税金 3：结算 4：应付 5：应收 6：对方 7：销售 8：收支）"
		String type = datas.get("cAccountType").toString();
		if("1".equals(type)){
			Map param = new HashMap();
			param.put("cBusType", datas.get("cBusType"));
			param.put("cMatGUID", datas.get("cMatGUID"));
			
			param.put("cMatClassGUID",  DbSvr.getDbService(null).getStringResult("select cMatCGUID from CM_Material where cGUID =?",new Object[]{datas.get("cMatGUID")}));
			param.put("cStoreGUID", datas.get("cStoreGUID"));
			accountGUID = iaAcctUtil.getMatAcctGUID(param);
		}
		else if("2".equals(type)){
			String vouType = datas.get("cVouType").toString();
			String cMatGUID = datas.get("cMatGUID").toString();
			// Sales-tax bill types (020, 022, 025, 026, 350) take the output tax account, and 010,
			// 012, 340 take the input tax account; any other type leaves accountGUID null.
			if ("020022025026350".contains(vouType)) { 
				// 销项税科目
				accountGUID = AcctUtil.getSalTaxAcct(cMatGUID);
			} else if ("010012340".contains(vouType)) {
				// 进项税科目
				accountGUID = AcctUtil.getPurTaxAcct(cMatGUID);
			}

		}else if("3".equals(type)){
			accountGUID = AcctUtil.getSettleAcct(datas.get("cSettleTypeGUID").toString(),ApUtil.getNative());//结算 科目
			
		}else if("4".equals(type)){
			// For bill type 081 the AP account stored on the AP voucher is tried first. A blank
			// result falls back to the supplier's payable account.
			if( "081".equals(datas.get("cVouType").toString())){				
				accountGUID = DbSvr.getDbService(null).getStringResult(
										"select cAcctAPGUID from AP_APVoucher where cGUID=?",
																	new Object[] { datas.get("cGUID").toString() });
			}
			if(StringUtil.isBlank(accountGUID))
					accountGUID  = AcctUtil.getApAcct(datas.get("cSupGUID").toString(),ApUtil.getNative());//应付
		}else if("5".equals(type)){
			// The same AP_APVoucher lookup is used for 086. A missing cCustGUID is passed as "" to
			// the receivable lookup.
			if( "086".equals(datas.get("cVouType").toString())){
				accountGUID  = DbSvr.getDbService(null).getStringResult(
										"select cAcctAPGUID from AP_APVoucher where cGUID=?",
																new Object[] { datas.get("cGUID").toString() });
			}
			if(StringUtil.isBlank(accountGUID))			
				accountGUID  = AcctUtil.getArAcct(datas.get("cCustGUID") == null ? "" : datas.get("cCustGUID").toString(),ApUtil.getNative());//应收
		}else if("6".equals(type)){//对方 
			String vouType = datas.get("cVouType").toString();
			// For 310/320 the carriage account is used, and for 081/086 the AP voucher's
			// cAcctGUID. Only when both leave the value blank does the stock-based lookup below
			// run.
			if( "310320".contains(vouType) ){
				accountGUID  = AcctUtil.getCarriageAcct(datas.get("cCarriageGUID").toString());//费用对方
			}
			if("081086".contains(vouType)){
				accountGUID  = DbSvr.getDbService(null).getStringResult(
							"select cAcctGUID from AP_APVoucher where cGUID = ?",
																new Object[] { datas.get("cGUID") });
			}
			if(StringUtil.isBlank(accountGUID)){
				Map param = new HashMap();
				int specialType = 0;
				//出库金额为空或为零时，按账务调整取对方科目
				if("020022025026".contains(vouType) || "050".equals(vouType)){
					String stkRecordLGUID = datas.get("cSubGUID").toString();
					String stkRecLine_iAmt = "select iAMT from ST_StkRecordLine where cGUID = ?";
					Number n = DbSvr.getDbService(null).getNumberResult(stkRecLine_iAmt, new Object[]{stkRecordLGUID});
					if(n == null || n.doubleValue() == 0){
						accountGUID = getPresentOutStoreAccount(datas);
						specialType = 1;
					}
				}
				if(specialType == 0){
					// The opposite-account lookup expects the key cBusTypeGUID, unlike the
					// cBusType key used by the type-1 lookup above.
					param.put("cBusTypeGUID", datas.get("cBusType"));
					param.put("cMatGUID", datas.get("cMatGUID"));
					param.put("cMatClassGUID",  DbSvr.getDbService(null).getStringResult("select cMatCGUID from CM_Material where cGUID =?",new Object[]{datas.get("cMatGUID")}));
					param.put("cDeptGUID", datas.get("cDeptGUID"));
					accountGUID = iaAcctUtil.getOppAcctGUID(param);//仓库对方
				}
			}
		}else if("7".equals(type)){
			accountGUID =  AcctUtil.getSalAcct(datas.get("cMatGUID") == null ? "" :datas.get("cMatGUID").toString() );//销售
		}else if("8".equals(type)){
			accountGUID =  AcctUtil.getCarriageAcct(datas.get("cCarriageGUID") == null ? "" :datas.get("cCarriageGUID").toString());//收支
		}
		// A null account leaves the entry without cAccountGUID, code and name. A blank string
		// still gets written, with code and name looked up in GL_Account.
		if(accountGUID == null) return ;
		
		datas.put("cAccountGUID", accountGUID);
		//科目代码     
		datas.put("cAccountCode",DbSvr.getDbService(null).getStringResult("select cCode from GL_Account where cGUID =?",new Object[]{accountGUID}));
		//科目名称    
		datas.put("cAccountName",DbSvr.getDbService(null).getStringResult("select cName from GL_Account where cGUID =?",new Object[]{accountGUID}));
	}
	
	/**
	 * 按账务调整业务类型取对方科目，取不到时按单据业务类型取
	 * @param datas
	 * @return
	 */
	private String getPresentOutStoreAccount(Map<String, Object> datas) {
		Map param = new HashMap();
		// Business type "30080" is tried first. Only a null or empty result retries with the
		// bill's own cBusType, reusing the same param map.
		param.put("cBusTypeGUID", "30080");//采用账务调整对方
		param.put("cMatGUID", datas.get("cMatGUID"));
		param.put("cMatClassGUID", DbSvr.getDbService(null).getStringResult(
				"select cMatCGUID from CM_Material where cGUID =?",
				new Object[] { datas.get("cMatGUID") }));
		param.put("cDeptGUID", datas.get("cDeptGUID"));
		String accountGUID = iaAcctUtil.getOppAcctGUID(param);
		if(accountGUID == null || "".equals(accountGUID)){//无法获得通过调整的则再按单据业务类型取
		  param.put("cBusTypeGUID", datas.get("cBusType"));
		  accountGUID = iaAcctUtil.getOppAcctGUID(param);
		} 
		return accountGUID;
	}
	
	private void insertAccountTypeName(Map<String, Object> mp) {
		String s = mp.get("cAccountType").toString();
		// A cAccountType outside 0–8 throws ArrayIndexOutOfBoundsException, and a non-numeric one
		// throws NumberFormatException.
		mp.put("cAccountTypeName", ACCOUNT_TYPE_MAP[Integer.parseInt(s)]);
	}
	
	private String getSqlIdByBillType(String type){
		String sqlID = "";
		// The loop does not stop at the first match, so the last id containing the type wins. With
		// no match it returns "", e.g. "092" gives "a3voucher.prepareBill092".
		for(String s : BILL_ENTRYS_SEARCH_SQLIDS){
			if(s.contains(type)){
				sqlID = s;
			}
		}
		return sqlID;
	}
	
}
