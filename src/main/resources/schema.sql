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
