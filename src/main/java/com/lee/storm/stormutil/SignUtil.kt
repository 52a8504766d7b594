/*
 * Reads this app's first signing certificate from PackageManager, hashes its encoded form with
 * SHA-1 and formats the digest as colon-separated upper-case hex pairs. A missing package, a bad
 * certificate or a missing algorithm is printed and yields null.
 */
package com.lee.storm.stormutil

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.security.cert.CertificateException
import javax.security.cert.X509Certificate

class SignUtil {

    companion object {

        // 获取签名证书的SHA1值
        @SuppressLint("PackageManagerGetSignatures")
        fun getCertificateSHA1(context: Context): String? {
            val pkgManager = context.packageManager
            val packageName = context.packageName
            //64（GET_SIGNATURES）代表获取签名信息
            val flag = PackageManager.GET_SIGNATURES
            try {
                val packageInfo = pkgManager.getPackageInfo(packageName, flag)
                // Only the first signature is used when the app carries more than one.
                val sign = packageInfo.signatures[0]
                val cert = X509Certificate.getInstance(sign.toByteArray())
                // 获取SHA1
                val digest = MessageDigest.getInstance("SHA1")
                val publicKey = digest.digest(cert.encoded)

                return byte2HexFormatted(publicKey)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            } catch (e: CertificateException) {
                e.printStackTrace()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * toHexString of a negative byte gives eight digits, so only the last two are kept, and a
         * single digit gets a leading zero; for example, bytes 10 and -128 give "0A:80".
         */
        private fun byte2HexFormatted(arr: ByteArray): String {
            val str = StringBuilder(arr.size * 2)
            for (i in arr.indices) {
                var h = Integer.toHexString(arr[i].toInt())
                val l = h.length
                if (l == 1)
                    h = "0$h"
                if (l > 2)
                    h = h.substring(l - 2, l)
                str.append(h.toUpperCase())
                if (i < arr.size - 1)
                    str.append(':')
            }
            return str.toString()
        }
    }
}
