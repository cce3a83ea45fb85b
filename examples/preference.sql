-- 凭证生成查询参数：U3_CA_BillVoucher为n时searchParam返回0
MERGE INTO SYS_Preference KEY(cCode) VALUES ('U3_CA_BillVoucher', 'n');
