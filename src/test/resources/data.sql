-- 测试数据：本位币RMB，美元USD
INSERT INTO GL_Currency(cGUID, cCode, cName, iNative, cOperator, iPrecision, iCurRate) VALUES
	('RMB', 'RMB', '人民币', 1, '*', 4, 1), ('USD', 'USD', '美元', 0, '*', 4, 8), ('HKD', 'HKD', '港币', 0, '/', 4, 8);
INSERT INTO GL_Account(cGUID, cCode, cName, cCurGUID, cUOMGUID) VALUES
	('A1002', '1002', '银行存款', NULL, NULL), ('A100201', '100201', '美元户', 'USD', NULL), ('A100202', '100202', '港币户', 'HKD', NULL),
	('A1122', '1122', '应收账款', NULL, NULL), ('A112201', '112201', '应收-大客户', NULL, NULL),
	('A1405', '1405', '库存商品', NULL, 'BOX'), ('A2202', '2202', '应付账款', NULL, NULL),
	('A220201', '220201', '应付-类别', NULL, NULL), ('A220202', '220202', '应付-地区', NULL, NULL),
	('A22210101', '22210101', '进项税额', NULL, NULL), ('A22210102', '22210102', '销项税额', NULL, NULL),
	('A6001', '6001', '主营业务收入', NULL, NULL), ('A6401', '6401', '主营业务成本', NULL, NULL),
	('A6402', '6402', '其他业务成本', NULL, NULL), ('A6602', '6602', '管理费用', NULL, NULL),
	('A1901', '1901', '待处理财产损溢', NULL, NULL), ('A2241', '2241', '其他应付款', NULL, NULL);
INSERT INTO CM_MatClass VALUES ('MC1', '01', '商品', '000000'), ('MC2', '0101', '饮料', 'MC1');
INSERT INTO CM_Material VALUES ('M1', 'M001', '矿泉水', 'MC2', '500ml', 'P1'), ('M2', 'M002', '果汁', 'MC2', '1L', 'P2');
INSERT INTO CM_SupplierClass VALUES ('SC1', '01', '批发商', NULL), ('SC2', '0101', '本地批发', 'SC1');
INSERT INTO CM_CustomerClass VALUES ('CC1', '01', '大客户', NULL);
INSERT INTO CM_AreaClass VALUES ('AR1', '01', '华东', NULL), ('AR2', '0101', '上海', 'AR1');
INSERT INTO CM_Supplier VALUES ('S1', 'S001', '甲供应商', 'SC2', 'AR2'), ('S2', 'S002', '乙供应商', NULL, 'AR2'),
	('S3', 'S003', '丙供应商', NULL, NULL);
INSERT INTO CM_Customer VALUES ('C1', 'C001', '甲客户', 'CC1', NULL), ('C2', 'C002', '乙客户', NULL, NULL);
INSERT INTO CM_Store VALUES ('ST1', 'K01', '一号仓');
INSERT INTO CM_Department VALUES ('D1', 'B01', '采购部'), ('D2', 'B02', '销售部');
-- 往来科目设置：基本设置、供应商类别、地区、客户类别、结算方式、收支
INSERT INTO AP_AcctSetLine(cGUID, cCurrentType, cCurrentGUID, cAPAcctGUID, cARAcctGUID, cPurTaxAcctGUID, cSalAcctGUID,
	cSalTaxAcctGUID, cSettleAcctGUID, cSettleAcctGUID1, cCarriageAcctGUID) VALUES
	('L0', '基本设置', NULL, 'A2202', 'A1122', 'A22210101', 'A6001', 'A22210102', 'A1002', NULL, 'A6602'),
	('L1', '供应商类别', 'SC1', 'A220201', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
	('L2', '地区', 'AR1', 'A220202', NULL, NULL, NULL, NULL, NULL, NULL, NULL),
	('L3', '客户类别', 'CC1', NULL, 'A112201', NULL, NULL, NULL, NULL, NULL, NULL),
	('L4', '结算方式', 'BANK', NULL, NULL, NULL, NULL, NULL, 'A1002', 'A100201', NULL),
	('L5', '收支', 'FREIGHT', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'A6602');
-- 存货核算科目：存货按物品类别，对方按业务类型，账务调整(30080)按物品
INSERT INTO IA_AcctSet(cGUID, iAcctType, cBusTypeGUID, cMatGUID, cMatClassGUID, cStoreGUID, cDeptGUID, cAcctGUID) VALUES
	('IA1', 1, 'B01', NULL, 'MC2', NULL, NULL, 'A1405'), ('IA2', 1, 'B02', NULL, NULL, 'ST1', NULL, 'A1405'),
	('IA3', 6, 'B02', NULL, 'MC2', NULL, NULL, 'A6401'), ('IA4', 6, '30080', 'M2', NULL, NULL, NULL, 'A6402'),
	('IA5', 6, 'B01', NULL, NULL, NULL, 'D1', 'A1901');
-- 出入库单：进货、受托代销进货、销货(第二行金额为零)、委托代销发货、其他入库、其他出库、无凭证设置的030
INSERT INTO ST_StkRecord(cGUID, cBillType, cVouCode, dDate, cBusType, cStoreGUID, cDeptGUID, cSupGUID, cCustGUID, iAffix, cTimeStamp) VALUES
	('P1', '010', 'JH-001', '2026-03-02', 'B01', 'ST1', 'D1', 'S1', NULL, 1, 'T1'),
	('P2', '013', 'ST-001', '2026-03-03', 'B01', 'ST1', 'D1', 'S2', NULL, 0, 'T2'),
	('X1', '020', 'XH-001', '2026-03-05', 'B02', 'ST1', 'D2', NULL, 'C1', 2, 'T3'),
	('X2', '023', 'WT-001', '2026-03-06', 'B02', 'ST1', 'D2', NULL, 'C2', 0, 'T4'),
	('I1', '040', 'QR-001', '2026-03-07', 'B01', 'ST1', 'D1', NULL, NULL, 0, 'T5'),
	('O1', '050', 'QC-001', '2026-03-08', 'B02', 'ST1', 'D2', NULL, NULL, 0, 'T6'),
	('Z1', '030', 'QT-001', '2026-03-04', 'B01', 'ST1', 'D1', NULL, NULL, 0, 'T16');
INSERT INTO ST_StkRecordLine(cGUID, cHeadGUID, cMatGUID, iQTY, iAMT, iTax, iCost) VALUES
	('P1L1', 'P1', 'M1', 10, 1000, 130, 0), ('P2L1', 'P2', 'M1', 5, 400, 0, 0),
	('X1L1', 'X1', 'M1', 2, 500, 65, 200), ('X1L2', 'X1', 'M2', 1, 0, 0, 30),
	('X2L1', 'X2', 'M1', 3, 0, 0, 240), ('I1L1', 'I1', 'M1', 4, 320, 0, 0), ('O1L1', 'O1', 'M1', 1, 80, 0, 0);
INSERT INTO IA_Adjust(cGUID, cVouCode, dVouDate, cBusType, cStoreGUID, cDeptGUID, iAffix, cTimeStamp) VALUES
	('J1', 'TZ-001', '2026-03-09', 'B01', 'ST1', 'D1', 0, 'T7');
INSERT INTO IA_AdjustLine VALUES ('J1L1', 'J1', 'M1', 50);
INSERT INTO AP_APVoucher(cGUID, cFlag, cVouCode, dVouDate, cSupGUID, cDeptGUID, cAcctAPGUID, cAcctGUID, iAMT, iAuditStatus, iAffix, cTimeStamp) VALUES
	('F1', 'AP', 'YF-001', '2026-03-10', 'S3', 'D1', NULL, 'A6602', 300, 1, 0, 'T8'),
	('F2', 'AR', 'YS-001', '2026-03-11', 'C2', 'D2', 'A112201', 'A2241', 120, 1, 0, 'T9');
INSERT INTO AP_Payment(cGUID, cFlag, cVouCode, dVouDate, cSupGUID, cDeptGUID, cSettleTypeGUID, iPayAMT, iAuditStatus, iAffix, cTimeStamp) VALUES
	('K1', 'AP', 'FK-001', '2026-03-12', 'S2', 'D1', 'BANK', 700, 1, 0, 'T10'),
	('K2', 'AR', 'SK-001', '2026-03-13', 'C1', 'D2', 'BANK', 565, 0, 0, 'T11');
INSERT INTO AP_MiscPay(cGUID, cFlag, cVouCode, dVouDate, iPartnerType, cPartnerID, cCarriageGUID, cSettleTypeGUID, iAMT, cDeptGUID, iAffix, cTimeStamp) VALUES
	('Q1', 'AR', 'QS-001', '2026-03-14', 1, 'C1', 'FREIGHT', 'BANK', 60, 'D2', 0, 'T12'),
	('Q2', 'AP', 'QZ-001', '2026-03-15', 0, 'S1', 'FREIGHT', 'BANK', 45, 'D1', 0, 'T13');
INSERT INTO PU_CSESettleBill(cGUID, cVouCode, dDate, dVouDate, cBusType, cStoreGUID, cSupGUID, cDeptGUID, iAffix, cTimeStamp) VALUES
	('E1', 'STJ-001', '2026-03-16', '2026-03-16', 'B01', 'ST1', 'S2', 'D1', 0, 'T14');
INSERT INTO PU_CSESettleBillLine VALUES ('E1L1', 'E1', 'M1', 5, 400, 52);
INSERT INTO SA_CSSettleBill(cGUID, cVouCode, dDate, cBusType, cStoreGUID, cCustGUID, cDeptGUID, iAffix, cTimeStamp) VALUES
	('W1', 'WTJ-001', '2026-03-17', 'B02', 'ST1', 'C1', 'D2', 0, 'T15');
INSERT INTO SA_CSSettleBillLine VALUES ('W1L1', 'W1', 'M1', 3, 360, 46.8, 240);
-- 总账首期、辅助核算
INSERT INTO GL_Period VALUES ('GP1', 'GL', 2026, 3, '2026-03-01', '2026-03-31');
INSERT INTO GL_AccountAux VALUES ('A220201', 'cSupGUID'), ('A1405', 'cMateGUID'), ('A1405', 'cStorGUID'), ('A112201', 'cCustGUID');
-- 交易类型、凭证类型、计量单位换算（库存商品默认单位BOX，12瓶一箱）
INSERT INTO GL_TranType VALUES ('1130', '售货凭证', 1), ('1140', '购货凭证', 1), ('9001', '自定义', 0);
INSERT INTO GL_VouType VALUES ('VT1', '记', '记账凭证');
INSERT INTO CM_UnitChange VALUES ('BOX', 'BTL', 12);
