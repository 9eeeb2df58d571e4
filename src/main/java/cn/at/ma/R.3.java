package cn.at.ma;

public final class R {
}
