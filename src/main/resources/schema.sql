-- A3凭证模块的表，数据库打开时执行（H2，MODE=MSSQLServer）

-- 系统选项（Prefer.get）与应收应付选项
CREATE TABLE IF NOT EXISTS SYS_Preference (
	cCode VARCHAR(60) PRIMARY KEY,
	realvalue VARCHAR(200)
);

-- 存货核算科目设置：iAcctType 1存货 6对方，按业务类型与物品/物品类别/仓库/部门
CREATE TABLE IF NOT EXISTS IA_AcctSet (
	cGUID VARCHAR(40) PRIMARY KEY,
	iAcctType INT NOT NULL,
	cBusTypeGUID VARCHAR(40),
	cMatGUID VARCHAR(40),
	cMatClassGUID VARCHAR(40),
	cStoreGUID VARCHAR(40),
	cDeptGUID VARCHAR(40),
	cAcctGUID VARCHAR(40)
);

-- 单据类型的凭证设置：凭证类型与摘要规则（cRemark为逗号分隔的分录字段名）
CREATE TABLE IF NOT EXISTS CO_TVType (
	cGUID VARCHAR(40) PRIMARY KEY,
	cTranTypeGUID VARCHAR(10) NOT NULL UNIQUE,
	cTranTypeName VARCHAR(60),
	cVouTypeGUID VARCHAR(40),
	cRemark VARCHAR(500)
);
-- 缺省摘要为单据号：凭证汇总时每条分录都要有摘要
INSERT INTO CO_TVType(cGUID, cTranTypeGUID, cTranTypeName, cRemark)
SELECT v.c, v.c, v.n, 'cVouCode' FROM (VALUES ('010', '进货单'), ('012', '采购退货单'), ('013', '受托代销进货单'),
	('014', '受托代销退货单'), ('020', '销货单'), ('022', '销售退货单'), ('023', '委托代销发货单'),
	('024', '委托代销退货单'), ('025', '零售单'), ('026', '零售退货单'), ('040', '其他入库单'),
	('050', '其他出库单'), ('081', '其他应付单'), ('082', '付款单'), ('086', '其他应收单'), ('087', '收款单'),
	('092', '成本调整单'), ('310', '其它收入单'), ('320', '其它支出单'), ('340', '受托代销结算单'),
	('350', '委托代销结算单')) v(c, n)
WHERE NOT EXISTS (SELECT 1 FROM CO_TVType t WHERE t.cTranTypeGUID = v.c);

-- 单据与凭证的关联
CREATE TABLE IF NOT EXISTS CO_RelationMain (
	cGUID VARCHAR(40) PRIMARY KEY,
	cSMainID VARCHAR(40) NOT NULL,
	cDMainID VARCHAR(40),
	cCreateType VARCHAR(10)
);

-- 币别（iNative=1为本位币）与汇率
CREATE TABLE IF NOT EXISTS GL_Currency (
	cGUID VARCHAR(40) PRIMARY KEY,
	cCode VARCHAR(20),
	cName VARCHAR(60),
	iNative INT DEFAULT 0,
	cOperator VARCHAR(1) DEFAULT '*',
	iPrecision INT DEFAULT 4,
	iCurRate DECIMAL(18, 8)
);

-- 科目：cCurGUID外币科目的币别，cUOMGUID默认计量单位
CREATE TABLE IF NOT EXISTS GL_Account (
	cGUID VARCHAR(40) PRIMARY KEY,
	cCode VARCHAR(40),
	cName VARCHAR(100),
	cCurGUID VARCHAR(40),
	cUOMGUID VARCHAR(40)
);

-- 基础资料：类别与地区按cParentID逐级向上
CREATE TABLE IF NOT EXISTS CM_MatClass (cGUID VARCHAR(40) PRIMARY KEY, cCode VARCHAR(40), cName VARCHAR(100), cParentID VARCHAR(40));
CREATE TABLE IF NOT EXISTS CM_SupplierClass (cGUID VARCHAR(40) PRIMARY KEY, cCode VARCHAR(40), cName VARCHAR(100), cParentID VARCHAR(40));
CREATE TABLE IF NOT EXISTS CM_CustomerClass (cGUID VARCHAR(40) PRIMARY KEY, cCode VARCHAR(40), cName VARCHAR(100), cParentID VARCHAR(40));
CREATE TABLE IF NOT EXISTS CM_AreaClass (cGUID VARCHAR(40) PRIMARY KEY, cCode VARCHAR(40), cName VARCHAR(100), cParentID VARCHAR(40));
CREATE TABLE IF NOT EXISTS CM_Material (
	cGUID VARCHAR(40) PRIMARY KEY,
	cCode VARCHAR(40),
	cName VARCHAR(100),
	cMatCGUID VARCHAR(40),
	cSpec VARCHAR(100),
	cModel VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS CM_Supplier (cGUID VARCHAR(40) PRIMARY KEY, cCode VARCHAR(40), cName VARCHAR(100), cClassGUID VARCHAR(40), cAreaGUID VARCHAR(40));
CREATE TABLE IF NOT EXISTS CM_Customer (cGUID VARCHAR(40) PRIMARY KEY, cCode VARCHAR(40), cName VARCHAR(100), cClassGUID VARCHAR(40), cAreaGUID VARCHAR(40));
CREATE TABLE IF NOT EXISTS CM_Store (cGUID VARCHAR(40) PRIMARY KEY, cCode VARCHAR(40), cName VARCHAR(100));
CREATE TABLE IF NOT EXISTS CM_Department (cGUID VARCHAR(40) PRIMARY KEY, cCode VARCHAR(40), cName VARCHAR(100));

-- 往来科目设置：cCurrentType设置类型（基本设置、供应商、客户、物品、结算方式、收支、各类别、地区），cCurrentGUID设置对象
CREATE TABLE IF NOT EXISTS AP_AcctSetLine (
	cGUID VARCHAR(40) PRIMARY KEY,
	cHeadGUID VARCHAR(40),
	cCurrentType VARCHAR(40),
	cCurrentGUID VARCHAR(40),
	cARAcctGUID VARCHAR(40), cARAcctGUID_F VARCHAR(40),
	cAPAcctGUID VARCHAR(40), cAPAcctGUID_F VARCHAR(40),
	cARAdvAcctGUID VARCHAR(40), cARAdvAcctGUID_F VARCHAR(40),
	cAPAdvAcctGUID VARCHAR(40), cAPAdvAcctGUID_F VARCHAR(40),
	cExcAcctGUID VARCHAR(40), cDiscAcctGUID VARCHAR(40), cPurAcctGUID VARCHAR(40),
	cPurTaxAcctGUID VARCHAR(40), cSalAcctGUID VARCHAR(40), cSalTaxAcctGUID VARCHAR(40),
	cSettleAcctGUID VARCHAR(40), cSettleAcctGUID1 VARCHAR(40), cSettleAcctGUID2 VARCHAR(40), cSettleAcctGUID3 VARCHAR(40),
	cCarriageAcctGUID VARCHAR(40)
);

-- 出入库单（进货、销货、委托代销、其他出入库等，cBillType为单据类型）
CREATE TABLE IF NOT EXISTS ST_StkRecord (
	cGUID VARCHAR(40) PRIMARY KEY,
	cBillType VARCHAR(10) NOT NULL,
	cVouCode VARCHAR(40),
	dDate DATE,
	cBusType VARCHAR(40),
	cStoreGUID VARCHAR(40),
	cDeptGUID VARCHAR(40),
	cEmpGUID VARCHAR(40),
	cSupGUID VARCHAR(40),
	cCustGUID VARCHAR(40),
	cSettleTypeGUID VARCHAR(40),
	cPayNoteNub VARCHAR(40),
	iAffix INT,
	cTimeStamp VARCHAR(40) DEFAULT '0',
	cOrgCode VARCHAR(40),
	cCreatorGUID VARCHAR(40),
	cAuditorGUID VARCHAR(40),
	cNote VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS ST_StkRecordLine (
	cGUID VARCHAR(40) PRIMARY KEY,
	cHeadGUID VARCHAR(40) NOT NULL,
	cMatGUID VARCHAR(40),
	iQTY DECIMAL(18, 4) DEFAULT 0,
	iAMT DECIMAL(18, 2) DEFAULT 0,
	iTax DECIMAL(18, 2) DEFAULT 0,
	iCost DECIMAL(18, 2) DEFAULT 0
);

-- 成本调整单
CREATE TABLE IF NOT EXISTS IA_Adjust (
	cGUID VARCHAR(40) PRIMARY KEY,
	cVouCode VARCHAR(40),
	dVouDate DATE,
	cBusType VARCHAR(40),
	cStoreGUID VARCHAR(40),
	cDeptGUID VARCHAR(40),
	iAffix INT,
	cTimeStamp VARCHAR(40) DEFAULT '0',
	cOrgCode VARCHAR(40),
	cCreatorGUID VARCHAR(40),
	cAuditorGUID VARCHAR(40)
);
CREATE TABLE IF NOT EXISTS IA_AdjustLine (
	cGUID VARCHAR(40) PRIMARY KEY,
	cHeadGUID VARCHAR(40) NOT NULL,
	cMatGUID VARCHAR(40),
	iAMT DECIMAL(18, 2) DEFAULT 0
);

-- 其他应付单/其他应收单（cFlag AP/AR；应收单的往来单位也在cSupGUID）
CREATE TABLE IF NOT EXISTS AP_APVoucher (
	cGUID VARCHAR(40) PRIMARY KEY,
	cFlag VARCHAR(2) NOT NULL,
	cVouCode VARCHAR(40),
	dVouDate DATE,
	cBusType VARCHAR(40),
	cSupGUID VARCHAR(40),
	cDeptGUID VARCHAR(40),
	cEmpGUID VARCHAR(40),
	cAcctAPGUID VARCHAR(40),
	cAcctGUID VARCHAR(40),
	iAMT DECIMAL(18, 2) DEFAULT 0,
	iInitFlag INT DEFAULT 0,
	iAuditStatus INT DEFAULT 0,
	iAffix INT,
	cTimeStamp VARCHAR(40) DEFAULT '0',
	cOrgCode VARCHAR(40),
	cCreatorGUID VARCHAR(40),
	cAuditorGUID VARCHAR(40)
);

-- 付款单/收款单（cFlag AP/AR）
CREATE TABLE IF NOT EXISTS AP_Payment (
	cGUID VARCHAR(40) PRIMARY KEY,
	cFlag VARCHAR(2) NOT NULL,
	cVouCode VARCHAR(40),
	dVouDate DATE,
	cSupGUID VARCHAR(40),
	cDeptGUID VARCHAR(40),
	cEmpGUID VARCHAR(40),
	cSettleTypeGUID VARCHAR(40),
	iPayAMT DECIMAL(18, 2) DEFAULT 0,
	cInvGUID VARCHAR(40),
	iAuditStatus INT DEFAULT 0,
	iAffix INT,
	cTimeStamp VARCHAR(40) DEFAULT '0',
	cOrgCode VARCHAR(40),
	cCreatorGUID VARCHAR(40),
	cAuditorGUID VARCHAR(40)
);

-- 其它收入单/其它支出单（cFlag AR为收入；iPartnerType 0供应商 1客户 2职员）
CREATE TABLE IF NOT EXISTS AP_MiscPay (
	cGUID VARCHAR(40) PRIMARY KEY,
	cFlag VARCHAR(2) NOT NULL,
	cVouCode VARCHAR(40),
	dVouDate DATE,
	iPartnerType INT,
	cPartnerID VARCHAR(40),
	cCarriageGUID VARCHAR(40),
	cSettleTypeGUID VARCHAR(40),
	iAMT DECIMAL(18, 2) DEFAULT 0,
	cDeptGUID VARCHAR(40),
	cEmpGUID VARCHAR(40),
	iAffix INT,
	cTimeStamp VARCHAR(40) DEFAULT '0',
	cOrgCode VARCHAR(40),
	cCreatorGUID VARCHAR(40),
	cAuditorGUID VARCHAR(40)
);

-- 受托代销结算单
CREATE TABLE IF NOT EXISTS PU_CSESettleBill (
	cGUID VARCHAR(40) PRIMARY KEY,
	cBillType VARCHAR(10) DEFAULT '340',
	cVouCode VARCHAR(40),
	dDate DATE,
	dVouDate DATE,
	cBusType VARCHAR(40),
	cStoreGUID VARCHAR(40),
	cSupGUID VARCHAR(40),
	cDeptGUID VARCHAR(40),
	cEmpGUID VARCHAR(40),
	iAffix INT,
	cTimeStamp VARCHAR(40) DEFAULT '0',
	cOrgCode VARCHAR(40),
	cCreatorGUID VARCHAR(40),
	cAuditorGUID VARCHAR(40)
);
CREATE TABLE IF NOT EXISTS PU_CSESettleBillLine (
	cGUID VARCHAR(40) PRIMARY KEY,
	cHeadGUID VARCHAR(40) NOT NULL,
	cMatGUID VARCHAR(40),
	iQTY DECIMAL(18, 4) DEFAULT 0,
	iAMT DECIMAL(18, 2) DEFAULT 0,
	iTax DECIMAL(18, 2) DEFAULT 0
);

-- 委托代销结算单
CREATE TABLE IF NOT EXISTS SA_CSSettleBill (
	cGUID VARCHAR(40) PRIMARY KEY,
	cBillType VARCHAR(10) DEFAULT '350',
	cVouCode VARCHAR(40),
	dDate DATE,
	cBusType VARCHAR(40),
	cStoreGUID VARCHAR(40),
	cCustGUID VARCHAR(40),
	cDeptGUID VARCHAR(40),
	cEmpGUID VARCHAR(40),
	iAffix INT,
	cTimeStamp VARCHAR(40) DEFAULT '0',
	cOrgCode VARCHAR(40),
	cCreatorGUID VARCHAR(40),
	cAuditorGUID VARCHAR(40)
);
CREATE TABLE IF NOT EXISTS SA_CSSettleBillLine (
	cGUID VARCHAR(40) PRIMARY KEY,
	cHeadGUID VARCHAR(40) NOT NULL,
	cMatGUID VARCHAR(40),
	iQTY DECIMAL(18, 4) DEFAULT 0,
	iAMT DECIMAL(18, 2) DEFAULT 0,
	iTax DECIMAL(18, 2) DEFAULT 0,
	iCost DECIMAL(18, 2) DEFAULT 0
);

-- 列表的列格式（平台保存的列序与排序）
CREATE TABLE IF NOT EXISTS SYS_GridFormat (
	cFormID VARCHAR(100) NOT NULL,
	cField VARCHAR(60) NOT NULL,
	iColNo INT,
	cSortType VARCHAR(4)
);

-- 凭证、凭证类型与交易类型（iSys=1为系统交易类型）
CREATE TABLE IF NOT EXISTS GL_Voucher (
	cGUID VARCHAR(40) PRIMARY KEY,
	cVouTypeGUID VARCHAR(40),
	cCode VARCHAR(40),
	dVouDate DATE,
	iAuditStatus INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS GL_VouType (cGUID VARCHAR(40) PRIMARY KEY, cCode VARCHAR(20), cName VARCHAR(60));
CREATE TABLE IF NOT EXISTS GL_TranType (cCode VARCHAR(20) PRIMARY KEY, cName VARCHAR(60), iSys INT DEFAULT 0);

-- 会计期间（cSubSysCode为模块，如GL）
CREATE TABLE IF NOT EXISTS GL_Period (
	cGUID VARCHAR(40) PRIMARY KEY,
	cSubSysCode VARCHAR(10) NOT NULL,
	iYear INT,
	iPeriod INT,
	dBeginDate DATE,
	dEndDate DATE
);

-- 科目的辅助核算项：field为分录辅助核算取值的单据字段（cDeptGUID、cEmpGUID、cSupGUID、cCustGUID、cMateGUID、cStorGUID）
CREATE TABLE IF NOT EXISTS GL_AccountAux (
	cAcctGUID VARCHAR(40) NOT NULL,
	field VARCHAR(40) NOT NULL
);

-- 计量单位换算：数量÷iChangeRate为基本单位数量
CREATE TABLE IF NOT EXISTS CM_UnitChange (
	cBaseUnitGUID VARCHAR(40) NOT NULL,
	cUnitGUID VARCHAR(40) NOT NULL,
	iChangeRate DECIMAL(18, 6)
);

-- 单价小数位数
INSERT INTO SYS_Preference(cCode, realvalue)
SELECT 'GL_Param_PriceDecLen', '2' WHERE NOT EXISTS (SELECT 1 FROM SYS_Preference WHERE cCode = 'GL_Param_PriceDecLen');

-- 摘要项：分录字段与名称
CREATE TABLE IF NOT EXISTS GL_VoucherRemark (
	cRemarkColumnCode VARCHAR(40) PRIMARY KEY,
	cRemarkColumnName VARCHAR(60)
);
INSERT INTO GL_VoucherRemark
SELECT v.c, v.n FROM (VALUES ('cVouCode', '单据号'), ('cMatName', '物品名称'), ('cMatSpec', '规格'), ('cMatModel', '型号'),
	('cMatClassName', '物品类别'), ('iStkQTY', '数量'), ('iAMT', '金额'), ('cNote', '备注')) v(c, n)
WHERE NOT EXISTS (SELECT 1 FROM GL_VoucherRemark r WHERE r.cRemarkColumnCode = v.c);

-- 往来科目设置类型
CREATE TABLE IF NOT EXISTS AP_AcctSetType (
	cGUID VARCHAR(40) PRIMARY KEY,
	cCode VARCHAR(20),
	cName VARCHAR(40)
);
INSERT INTO AP_AcctSetType
SELECT v.c, v.c, v.n FROM (VALUES ('00', '基本设置'), ('01', '供应商'), ('02', '客户'), ('03', '物品'), ('04', '结算方式'),
	('05', '收支'), ('06', '供应商类别'), ('07', '客户类别'), ('08', '物品类别'), ('09', '地区')) v(c, n)
WHERE NOT EXISTS (SELECT 1 FROM AP_AcctSetType t WHERE t.cGUID = v.c);

-- 常用摘要
CREATE TABLE IF NOT EXISTS AP_Summary (
	cCode VARCHAR(20) PRIMARY KEY,
	cName VARCHAR(200)
);
