-- 示例：本位币、科目、总账期间、科目设置，一张进货单、一张销货单、一张付款单
MERGE INTO GL_Currency(cGUID, cCode, cName, iNative, iCurRate) KEY(cGUID) VALUES ('RMB', 'RMB', '人民币', 1, 1);
MERGE INTO GL_Account(cGUID, cCode, cName) KEY(cGUID) VALUES ('A1002', '1002', '银行存款'), ('A1122', '1122', '应收账款'),
	('A1405', '1405', '库存商品'), ('A2202', '2202', '应付账款'), ('A222101', '222101', '进项税额'),
	('A222102', '222102', '销项税额'), ('A6001', '6001', '主营业务收入'), ('A6401', '6401', '主营业务成本');
MERGE INTO GL_Period KEY(cGUID) VALUES ('GL2026', 'GL', 2026, 1, '2026-01-01', '2026-01-31');
MERGE INTO CM_Material(cGUID, cCode, cName) KEY(cGUID) VALUES ('M1', 'M001', '矿泉水');
MERGE INTO AP_AcctSetLine(cGUID, cCurrentType, cAPAcctGUID, cARAcctGUID, cPurTaxAcctGUID, cSalAcctGUID, cSalTaxAcctGUID, cSettleAcctGUID)
	KEY(cGUID) VALUES ('BASIC', '基本设置', 'A2202', 'A1122', 'A222101', 'A6001', 'A222102', 'A1002');
-- 存货科目（业务类型B01、B02按物品）与销售成本的对方科目
MERGE INTO IA_AcctSet(cGUID, iAcctType, cBusTypeGUID, cMatGUID, cAcctGUID) KEY(cGUID) VALUES
	('IA1', 1, 'B01', 'M1', 'A1405'), ('IA2', 1, 'B02', 'M1', 'A1405'), ('IA3', 6, 'B02', 'M1', 'A6401');
MERGE INTO ST_StkRecord(cGUID, cBillType, cVouCode, dDate, cBusType, cSupGUID, cCustGUID, iAffix) KEY(cGUID) VALUES
	('P1', '010', 'JH-001', '2026-01-05', 'B01', 'S1', NULL, 1), ('X1', '020', 'XH-001', '2026-01-08', 'B02', NULL, 'C1', 1);
MERGE INTO ST_StkRecordLine(cGUID, cHeadGUID, cMatGUID, iQTY, iAMT, iTax, iCost) KEY(cGUID) VALUES
	('P1L1', 'P1', 'M1', 10, 1000, 130, 0), ('X1L1', 'X1', 'M1', 4, 600, 78, 400);
MERGE INTO AP_Payment(cGUID, cFlag, cVouCode, dVouDate, cSupGUID, cSettleTypeGUID, iPayAMT) KEY(cGUID) VALUES
	('K1', 'AP', 'FK-001', '2026-01-09', 'S1', 'BANK', 1130);
