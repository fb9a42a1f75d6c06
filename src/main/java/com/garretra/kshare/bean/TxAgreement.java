package com.garretra.kshare.bean;

public class TxAgreement {
}
