package com.priderex.caesar.sdk.common;

import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import com.priderex.caesar.sdk.util.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 设备信息
 * 
 */
public class DeviceInfo {

    public static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static long getDataAvailableSize() {
        long availableSize = 0;
        File rootDirectory = Environment.getDataDirectory();
        if (rootDirectory != null) {
            StatFs statFs = new StatFs(rootDirectory.getPath());
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            availableSize = blockSize * availableBlocks;
        }
        return availableSize;
    }

    public static long getDataTotalSize() {
        long totalSize = 0;
        File rootDirectory = Environment.getDataDirectory();
        if (rootDirectory != null) {
            StatFs statFs = new StatFs(rootDirectory.getPath());
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            totalSize = blockSize * totalBlocks;
        }
        return totalSize;
    }

    public static long getExternalAvailableSize() {
        long availableSize = 0;
        if (isExternalStorageMounted()) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(externalStorageDirectory.getPath());
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            availableSize = blockSize * availableBlocks;
        }
        return availableSize;
    }

    public static long getExternalTotalSize() {
        long totalSize = 0;
        if (isExternalStorageMounted()) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(externalStorageDirectory.getPath());
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            totalSize = blockSize * totalBlocks;
        }
        return totalSize;
    }

    /**
     * 取得启动时间
     */
    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static String readCpuFrequency() {
        String frequency = "UNKNOW";
        String cpuFrequencyFile = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(cpuFrequencyFile);
            br = new BufferedReader(fr);
            frequency = br.readLine().trim();
        } catch (FileNotFoundException e) {
            // ignore
        } catch (IOException e) {
            // ignore
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return frequency;
    }

    public static String readCpuModel() {
        String model = null;
        String cpuModelFile = "/proc/cpuinfo";
        FileReader fr = null;
        BufferedReader br = null;
        String line;
        try {
            fr = new FileReader(cpuModelFile);
            br = new BufferedReader(fr);
            while ((line = br.readLine()) != null) {
                String[] splits = line.split(":\\s+", 2);
                if (splits != null && splits.length == 2 && splits[0] != null && splits[1] != null) {
                    String infoKey = splits[0].trim().replaceAll("\t", "").replaceAll("\n", "");
                    if ("Processor".equals(infoKey)) {
                        model = splits[1].trim().replaceAll("\t", "").replaceAll("\n", "");
                        break;
                    } else if ("model name".equals(infoKey)) {
                        model = splits[1].trim().replaceAll("\t", "").replaceAll("\n", "");
                    }

                }
            }
        } catch (FileNotFoundException e) {
            // ignore
        } catch (IOException e) {
            // ignore
        } catch (Exception e) {
            // ignore
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return model;
    }

    public static String readTotalMemory() {
        String memoryFile = "/proc/meminfo";
        long totalMemory = 0;
        FileReader fr = null;
        BufferedReader br = null;
        String line;
        try {
            fr = new FileReader(memoryFile);
            br = new BufferedReader(fr, 8192);
            line = br.readLine();
            totalMemory = Long.parseLong(line.substring(line.length() - 9, line.length() - 3)) / 1000;
        } catch (IOException e) {
            // ignore
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return totalMemory + "";
    }

    public static int countCpuCores() {
        int coreNum = 1;
        try {
            class CpuFileFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            }
            File directory = new File("/sys/devices/system/cpu/");
            File[] files = directory.listFiles(new CpuFileFilter());
            coreNum = files.length;
        } catch (Exception e) {
            // ignore
        }
        return coreNum;
    }

    public static String intToIpAddress(int ip) {
        return new StringBuilder().append(ip & 0xFF).append(".").append(ip >> 8 & 0xFF).append(".").append(ip >> 16 & 0xFF)
                .append(".").append(ip >> 24 & 0xFF).toString();
    }

    public static void putIpAddresses(Map<String, String> map) {
        try {
            boolean hasIpv4 = false;
            boolean hasIpv6 = false;

            Enumeration<?> netInterfaces = NetworkInterface.getNetworkInterfaces();
            if (netInterfaces != null) {
                while (netInterfaces.hasMoreElements()) {
                    NetworkInterface ni = (NetworkInterface) netInterfaces.nextElement();
                    if (ni == null) {
                        continue;
                    }
                    Enumeration<?> niInetAddr = ni.getInetAddresses();
                    if (niInetAddr == null) {
                        continue;
                    }
                    while (niInetAddr.hasMoreElements()) {
                        InetAddress inetAddr = (InetAddress) niInetAddr.nextElement();
                        if (inetAddr == null) {
                            continue;
                        }

                        if (!inetAddr.isLoopbackAddress()) { // 跳过回环地址
                            if (hasIpv4 == false && inetAddr instanceof Inet4Address) {
                                hasIpv4 = true;
                                map.put("ip_address", inetAddr.getHostAddress().toString());
                            } else if (hasIpv6 == false && inetAddr instanceof Inet6Address) {
                                map.put("ipv6_address", inetAddr.getHostAddress().toString());
                                // 如果是本地址，不退出循环
                                if (!inetAddr.isLinkLocalAddress()) {
                                    hasIpv6 = true;
                                }
                            }
                            if (hasIpv4 && hasIpv6) {
                                return;
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Logger.logWarning("WifiPreference IpAddress", ex.toString());
        } catch (Exception e) {

        }
        return;
    }
}
